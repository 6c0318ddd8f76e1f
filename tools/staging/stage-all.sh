#!/usr/bin/env bash
# Recompute the staging list of the repo in $1 (default .): the largest set of files that compile.
# javac finds the Java files that compile; the Kotlin files are tried through Maven; the two alternate
# (Java that needs compiled Kotlin classes) until the set stops growing.
set -uo pipefail
here=$(cd "$(dirname "$0")" && pwd)
cd "${1:-.}"
mvn -q -B clean generate-sources > /tmp/stage-gen.$$.log 2>&1 || { echo "generate-sources failed"; tail -30 /tmp/stage-gen.$$.log; exit 1; }
: > target/badkt.txt
prev=-1
for round in 1 2 3 4; do
  python3 "$here/fixpoint.py" . --refresh-cp --cp-file target/cp.txt || exit 1
  cut -f1 target/fixpoint-excluded.txt > target/ex.txt
  n=$(wc -l < target/ex.txt)
  [ "$n" = "$prev" ] && { echo "compiles; staging list written"; exit 0; }
  prev=$n
  ok=0
  for i in 1 2 3 4 5 6; do
    cat target/ex.txt target/badkt.txt | sort -u > target/ex2.txt
    python3 "$here/staging.py" . target/ex2.txt > /dev/null
    if mvn -q -B compile > target/stage-compile.log 2>&1; then ok=1; break; fi
    m=$(wc -l < target/badkt.txt)
    grep -oE 'staged-src/[^:]+\.(kt|java)' target/stage-compile.log | sed 's|staged-src/||' | sort -u >> target/badkt.txt
    sort -u -o target/badkt.txt target/badkt.txt
    [ "$(wc -l < target/badkt.txt)" = "$m" ] && { echo "no progress"; grep ERROR target/stage-compile.log | head -20; exit 1; }
  done
  [ $ok = 1 ] || { echo "kotlin loop did not settle"; exit 1; }
  : > target/badkt.txt
done
echo "compiles; staging list written"
