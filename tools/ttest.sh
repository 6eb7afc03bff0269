#!/usr/bin/env bash
# Runs test classes (a surefire -Dtest pattern, e.g. "SettingsStoreTest" or "*Download*") against the stand-in
# hosts, serialised with every other build through /tmp/mvn.lock. Prints the test summary; full log path at the end.
set -uo pipefail
cd "$(dirname "$0")/.."
exec 9>/tmp/mvn.lock
flock 9
log=/tmp/ttest-$$.log
rm -rf target/maven-status
bash stubs/with-stubs.sh mvn -B -o test -Dtest="$1" -Dsurefire.failIfNoSpecifiedTests=false >"$log" 2>&1
rc=$?
grep -E "Tests run:|FAIL|\[ERROR\]|^e: " "$log" | grep -v "^\[ERROR\] *$" | head -60
echo "ttest: rc=$rc log=$log"
exit $rc
