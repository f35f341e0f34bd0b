#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res into the resource table) and runs aapt:
# R.java for javac, and the resource apk + test_config.properties that Robolectric reads.
set -euo pipefail
t=target
rm -rf $t/aar/x && mkdir -p $t/aar/x $t/classes $t/test-classes $t/generated-sources/r
args=() pkgs=()
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
for kind in main test; do
  for a in $t/aar/$kind/*.aar; do
    [ -e "$a" ] || continue
    d=$t/aar/x/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
    out=$t/classes; [ $kind = test ] && out=$t/test-classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]
    if [ $kind = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      args+=(-S "$d/res"); pkgs+=("$(manifest_package "$d/AndroidManifest.xml")")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]:-}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r ${extra:+--extra-packages "$extra"} -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=$(manifest_package src/main/AndroidManifest.xml)
P
