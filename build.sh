#!/usr/bin/env bash
# Called by Maven (generate-sources) with the JDK's folder: unpacks each AAR that
# maven-dependency-plugin copied to target/aars (classes into target/classes), has Debian's aapt make
# R for the app and the AARs and the resource package that Robolectric reads, and builds the native
# engine stand-in stubs/native/fmaudioeditor.c into target/native.
set -euo pipefail
java_home=$1
t=target
mkdir -p $t/aar $t/classes $t/native $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in $t/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/classes
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/audioeditor.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/audioeditor.ap_" \
    "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    -o $t/native/libfmaudioeditor.so stubs/native/fmaudioeditor.c
