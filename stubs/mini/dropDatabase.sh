#!/usr/bin/env bash
# Stand-in for the box-mini script /FBOX/Cytalix/script/dropDatabase.sh (run by CloudService.reset):
# drops the unit's two databases <box db> <update db> from this machine's MariaDB.
set -eu
for name in "$1" "$2"; do
	[[ $name =~ ^[A-Za-z0-9_]+$ ]] || { echo "ERROR bad database name $name"; exit 1; }
	mysql -uroot -e "DROP DATABASE IF EXISTS \`$name\`"
	echo "dropped database $name"
done
