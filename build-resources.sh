#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the aars that Maven copied to target/aar-files, puts their classes
# in target/classes, and has Debian's aapt make R and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p $out/aar $out/classes $out/generated-sources/r $out/test-classes/com/android/tools
res=()
packages=()
for aar in $out/aar-files/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $out/classes; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -J $out/generated-sources/r -F $out/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$out/resources.ap_" > $out/test-classes/com/android/tools/test_config.properties
