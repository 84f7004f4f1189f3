#!/bin/bash
# usage: stage-sources.sh <project root> <staging dir>
# Copies src/main/java into the staging dir that both compilers read, leaving out each file named in
# build/excluded-sources.txt: the first-commit files that can't compile yet (the list only shrinks).
set -euo pipefail
root="$1"; out="$2"
rm -rf "$out"; mkdir -p "$out"
cp -a "$root/src/main/java/." "$out/"
n=0
while read -r f; do
  case "$f" in ''|'#'*) continue;; esac
  rm "$out/$f"; n=$((n + 1))
done < "$root/build/excluded-sources.txt"
echo "staged $(find "$out" -name '*.java' -o -name '*.kt' | wc -l) source files ($n left out)"
