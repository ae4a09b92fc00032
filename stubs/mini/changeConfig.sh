#!/usr/bin/env bash
# Stand-in for the box-mini script /FBOX/Cytalix/script/changeConfig.sh (run by CloudService.changeConfig):
#   changeConfig.sh <unit folder> <storage folder> <box db> <update db> <grpserver port> <grp web port> <push port> <push client port>
# writes the unit's settings to <unit folder>/unit.properties.
set -eu
[ -d "$1" ] && [ -d "$2" ] || { echo "ERROR no unit folder $1 or storage $2"; exit 1; }
cat > "$1/unit.properties" <<PROPS
storage_path=$2
box_database=$3
update_database=$4
grpserver_port=$5
grpserver_web_port=$6
pushserver_port=$7
pushclient_port=$8
PROPS
echo "configured $1"
