#!/usr/bin/env bash
# Compile check: runs the build as far as it can (AAR/resource step, Kotlin, both javac passes) and prints only
# the compiler errors as "file:line:col: message", paths relative to the repo. No tests, no clean by default.
#   tools/kcheck.sh           main sources
#   tools/kcheck.sh test      main + test sources (test-compile; still runs no test)
#   tools/kcheck.sh clean     clean first (also: "clean test")
# Builds are serialised with flock on /tmp/mvn.lock; offline (-o) when the local repository has the artifacts,
# online otherwise. The full log is in /tmp/kcheck.log. Exit code: Maven's.
set -uo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
goals=(compile)
for a in "$@"; do
  case "$a" in
    clean) goals=(clean "${goals[@]}") ;;
    test) goals=("${goals[@]/compile/test-compile}") ;;
    *) echo "usage: $0 [clean] [test]" >&2; exit 2 ;;
  esac
done
exec 9>/tmp/mvn.lock
flock -n 9 || { echo "kcheck: waiting for another build (/tmp/mvn.lock)" >&2; flock 9; }
SECONDS=0
log=/tmp/kcheck.log
# Without this, javac may report "nothing to compile" after a Kotlin-only change and hide errors.
rm -rf target/maven-status
mvn -B -o "${goals[@]}" >"$log" 2>&1
rc=$?
if [ $rc -ne 0 ] && grep -q 'offline mode' "$log"; then
  mvn -B "${goals[@]}" >"$log" 2>&1
  rc=$?
fi
# Kotlin "[ERROR] file:///x.kt:1:2 msg", javac "[ERROR] /x.java:[1,2] msg" (+ symbol/location lines), Dagger's
# detail lines; Maven repeats them in its summary, so each is printed once.
awk -v root="$root/" '
  function out(s) { if (!(s in seen)) { seen[s] = 1; print s; n++ } }
  /^\[ERROR\] (e: )?file:\/\// { s = $0; sub(/^\[ERROR\] (e: )?file:\/\//, "", s); sub(/ /, ": ", s); gsub(root, "", s); out(s); det = 0; next }
  /^\[ERROR\] \/.*\.java:\[[0-9]+,[0-9]+\]/ { s = substr($0, 9); sub(/:\[/, ":", s); sub(/,/, ":", s); sub(/\] /, ": ", s)
    gsub(root, "", s); det = !(s in seen); out(s); next }
  /^\[ERROR\]   (symbol|location)/ { if (det) print "    " substr($0, 11); next }
  /^\[(INFO|WARNING|ERROR)\]/ { det = 0 }
  det && /^ / { print "    " $0 }
  END { exit n ? 0 : 1 }
' "$log" || {
  # No compiler message: show the failure as Maven and the resource step reported it.
  [ $rc -ne 0 ] && grep -E '^(\[ERROR\] [^ ]|ERROR:|.*: error:)' "$log" | grep -v -E 'Help 1|-> \[Help|Re-run Maven|full stack trace|^\[ERROR\] *$' | head -40
}
echo "kcheck: maven exit $rc after ${SECONDS}s (log: $log)" >&2
exit $rc
