#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies has copied
# every AAR to target/aar-files/<groupId>.<artifactId>.aar:
#  1. unzips each AAR, and its classes.jar into target/classes
#  2. runs Debian's aapt over src/main/res and every AAR's res/, giving the R.java files under
#     target/generated-sources/aapt and target/aapt/resources.ap_ for Robolectric
set -euo pipefail
BASEDIR="${1:-$(pwd)}"
T="$BASEDIR/target"
AAR_DIR="$T/aar"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
GEN="$T/generated-sources/aapt"
OUT="$T/aapt"
CLASSES="$T/classes"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$GEN" "$OUT" "$AAR_DIR"; mkdir -p "$GEN" "$OUT" "$CLASSES" "$AAR_DIR"

for a in "$T"/aar-files/*.aar; do
  unzip -qo "$a" -d "$AAR_DIR/$(basename "$a" .aar)"
done

# The first -S wins: the app's res, then the libraries in name order.
res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
for d in "$AAR_DIR"/*/; do
  d="${d%/}"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$CLASSES" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
cp "$BASEDIR/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
