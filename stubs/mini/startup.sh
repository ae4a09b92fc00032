#!/usr/bin/env bash
# Stand-in for the box-mini script /FBOX/Cytalix/script/startup.sh (run by CloudService.startBoxMini):
# a unit here runs no servers of its own; this checks that <unit folder> is configured and records its
# start in <unit folder>/started.
set -eu
[ -f "$1/unit.properties" ] || { echo "ERROR unit $1 is not configured"; exit 1; }
date '+%F %T' > "$1/started"
echo "started $1"
