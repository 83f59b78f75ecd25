#!/usr/bin/env bash
# Run by the pom before compiling: unzips the androidx and Material libraries that Maven copied
# into target/libs onto the class path (target/classes), makes R for the app and for each library
# with Debian's aapt, and points Robolectric at the resource package it links.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
packages=()
for lib in "$t"/libs/*; do
    name=$(basename "$lib")
    case "$lib" in
        *.jar) unzip -qo "$lib" -d "$t/classes" ;;
        *.aar)
            dir=$t/aar/${name%.aar}
            unzip -qo "$lib" -d "$dir"
            [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes"
            if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
                res+=(-S "$dir/res")
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            fi
            ;;
    esac
done
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/app.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=zenvitec.girlfriendphoto.girlsphoto.girlfriends
PROPERTIES
