#!/usr/bin/env bash
# Stand-in for the personal-information scanner /FBOX/Cytalix/script/pii.sh (run by transmit/CheckPersonalInfo):
#   pii.sh "<file name>" "<folder>"   (CheckPersonalInfo passes each argument inside double quotes)
# counts the personal data found in the file's text and prints, as its last line, {"count":"a,b,c,d,e,f,g,h"}:
# resident numbers, passport numbers, driver licences, card numbers, e-mail addresses, mobile numbers,
# bank accounts and phone numbers (the first eight counts of privateinfo/PrivateInfo, in its order).
set -u
name=${1#\"}; name=${name%\"}
dir=${2#\"}; dir=${dir%\"}
file="$dir/$name"
[ -f "$file" ] || { echo "no file $file" >&2; exit 1; }
count() { LC_ALL=C grep -aoE "$1" "$file" | wc -l; }
c=(
	"$(count '[0-9]{6}-[1-4][0-9]{6}')"
	"$(count '\b[MS][0-9]{8}\b')"
	"$(count '[0-9]{2}-[0-9]{2}-[0-9]{6}-[0-9]{2}')"
	"$(count '[0-9]{4}-[0-9]{4}-[0-9]{4}-[0-9]{4}')"
	"$(count '[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\.[A-Za-z]{2,}')"
	"$(count '\b01[016789]-[0-9]{3,4}-[0-9]{4}\b')"
	"$(count '\b[0-9]{3,6}-[0-9]{2,6}-[0-9]{6}\b')"
	"$(count '\b0(2|[3-6][1-5])-[0-9]{3,4}-[0-9]{4}\b')"
)
IFS=,; echo "{\"count\":\"${c[*]}\"}"
