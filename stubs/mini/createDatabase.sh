#!/usr/bin/env bash
# Stand-in for the box-mini script /FBOX/Cytalix/script/createDatabase.sh (run by CloudService.createDatabase):
# creates the unit's two databases <box db> <update db> on this machine's MariaDB.
set -eu
for name in "$1" "$2"; do
	[[ $name =~ ^[A-Za-z0-9_]+$ ]] || { echo "ERROR bad database name $name"; exit 1; }
	mysql -uroot -e "CREATE DATABASE \`$name\` CHARACTER SET utf8mb4"
	echo "created database $name"
done
