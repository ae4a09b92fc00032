-- Stand-in for the customer's legacy HR database that OriginalLegacyHandler reads over JDBC (settings
-- LEGACY_DB*, queries LEGACY_DBDUDYQUERY, LEGACY_DBORGQUERY, LEGACY_DBUSERQUERY) and the legacy iBatis
-- client reads (config-legacy.xml, legacy.properties): duties, departments and people. .ci/db-up loads it
-- into the database ef_hr when that is empty. A few sample rows; edit them to try the HR sync.

-- duties (job titles); ord = display order
CREATE TABLE hr_duty (
	dutyid varchar(100) NOT NULL PRIMARY KEY,
	dutyname varchar(255) NOT NULL,
	ord int NOT NULL DEFAULT 0
);

-- departments; orgpid '' = a top department
CREATE TABLE hr_org (
	orgid varchar(100) NOT NULL PRIMARY KEY,
	orgpid varchar(100) NOT NULL DEFAULT '',
	name varchar(255) NOT NULL,
	ord int NOT NULL DEFAULT 0,
	depth int NOT NULL DEFAULT 2
);

-- people; status A active, I inactive; level as the box's user level (1 user, 4 manager, 0x10 admin)
CREATE TABLE hr_user (
	userid varchar(100) NOT NULL PRIMARY KEY,
	name varchar(255) NOT NULL,
	orgid varchar(100) NOT NULL DEFAULT '',
	dutyid varchar(100) NOT NULL DEFAULT '',
	email varchar(255) NOT NULL DEFAULT '',
	cellular varchar(50) NOT NULL DEFAULT '',
	status varchar(1) NOT NULL DEFAULT 'A',
	passwd varchar(255) NULL,
	position varchar(100) NULL,
	level int NOT NULL DEFAULT 1
);

INSERT INTO hr_duty (dutyid, dutyname, ord) VALUES ('D01', 'Manager', 1), ('D02', 'Staff', 2);
INSERT INTO hr_org (orgid, orgpid, name, ord, depth) VALUES ('H10', '', 'Sales', 1, 2), ('H11', 'H10', 'Sales Team 1', 1, 3);
INSERT INTO hr_user (userid, name, orgid, dutyid, email, position, level) VALUES
	('hr1', 'Hong One', 'H10', 'D01', 'hr1@ef.local', 'Head of Sales', 5),
	('hr2', 'Hong Two', 'H11', 'D02', 'hr2@ef.local', NULL, 1);
