#!/bin/bash
# usage: gen-r.sh <project root> <dir of unpacked libraries> <build dir>
# Generates R.java for the app package and for every library package (--extra-packages), and packages
# all resources and the manifest into <build dir>/resources.ap_, which Robolectric reads.
set -euo pipefail
root="$1"; libs="$2"; out="$3"
fw=/usr/share/android-framework-res/framework-res.apk
sargs=(-S "$root/src/main/res")          # the app's resources first: they win over the libraries'
pkgs=()
for d in "$libs"/*/; do
  # androidx.core redefines support-compat's attributes in other formats: its R is made from those
  case "$d" in */androidx.core.core-*) ;; *) [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && sargs+=(-S "$d/res");; esac
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
pkgs+=(com.facebook)                     # the code reads ids through com.facebook.R, as older Facebook SDKs named it
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${sargs[@]}" -A "$root/src/main/assets" -I "$fw" \
  -J "$out/generated-sources/r" --extra-packages "$extra" \
  -F "$out/resources.ap_"
echo "R.java for $(find "$out/generated-sources/r" -name R.java | wc -l) packages; resources.ap_ $(stat -c %s "$out/resources.ap_") bytes"
