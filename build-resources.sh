#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR dependency onto the class path and
# makes R for the app and each library package, and the resource apk that Robolectric loads, with aapt.
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
t=target
rm -rf $t/classes $t/aar $t/r
mkdir -p $t/classes $t/aar $t/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
IFS=: read -ra aars < $t/aars.txt || true
for aar in "${aars[@]}"; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes -x 'META-INF/MANIFEST.MF'; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J $t/r -F $t/app.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.apk
PROPS
