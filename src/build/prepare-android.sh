#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test},
# puts their classes into target/classes resp. target/test-classes, runs Debian's aapt over
# app + library res (R.java + resource apk) and writes Robolectric's test_config.properties.
# usage: prepare-android.sh <basedir> <build dir>
set -euo pipefail
B=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aars" && mkdir -p "$T/aars" "$T/classes" "$T/test-classes"
# AAR classes go straight into the output dirs: javac and surefire already have those on their class paths
merge() { # $1 = main|test, $2 = output dir
  local kind=$1 out=$2 a n
  for a in "$T/aar-files/$kind"/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar); mkdir -p "$T/aars/$kind/$n"
    unzip -q -o "$a" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$T/aars/$kind/$n" 2>/dev/null || [ $? -eq 11 ]
    for j in "$T/aars/$kind/$n/classes.jar" "$T/aars/$kind/$n"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qq -o "$j" -x 'META-INF/*' -d "$out" 2>/dev/null || [ $? -eq 11 ]   # 11 = nothing to extract (e.g. support-v4 is an empty umbrella)
    done
  done
}
merge main "$T/classes"; merge test "$T/test-classes"
# aapt: app res first (wins), then every main AAR's res; R.java for the app and each library package
RES=(-S "$B/src/main/res"); PKGS=()
for d in "$T/aars/main"/*/; do
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then PKGS+=("$p"); fi
done
mkdir -p "$T/generated-sources/aapt"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" -I "$FW" \
  -J "$T/generated-sources/aapt" -F "$T/app-res.apk" \
  --extra-packages "$(IFS=:; echo "builders.are.we.waf:${PKGS[*]}")"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app-res.apk
android_custom_package=builders.are.we.keyplan
PROPS
