#!/bin/bash
# usage: unpack-aars.sh <dir with *.aar and *.apklib> <dir for unpacked libraries> <classes output dir>
# Unzips each AAR into <out>/<group.artifact-version>/ and merges its classes.jar (and libs/*.jar) into
# the classes dir; an apklib is only unzipped (its src/ and res/ are built by the app).
set -euo pipefail
src="$1"; out="$2"; classes="$3"
rm -rf "$out"; mkdir -p "$out" "$classes"
for lib in "$src"/*.aar "$src"/*.apklib; do
  [ -f "$lib" ] || continue
  n=$(basename "${lib%.*}")
  mkdir -p "$out/$n"
  unzip -qo "$lib" -d "$out/$n"
  if [ "${lib##*.}" = apklib ]; then
    # its libs/ holds an old support-v4 (not merged); IcsLinearLayout hides a method that today's
    # LinearLayout has, so it and the two indicators built on it are left out
    rm -f "$out/$n"/src/com/viewpagerindicator/{IcsLinearLayout,IconPageIndicator,TabPageIndicator}.java
    continue
  fi
  for j in "$out/$n"/classes.jar "$out/$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]; fi  # 11: nothing to exclude
  done
done
echo "unpacked $(ls "$out" | wc -l) libraries into $out"
