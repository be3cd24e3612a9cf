#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that Maven copied to target/aars (their
# classes.jar onto the class path, their res/ to aapt), makes R with Debian's aapt for the app's
# R package, for com.log and for every library, and packs the resources for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=com.log
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar/$name"
    unzip -qo "$aar" -d "$dir"
    out="$t/classes"
    case "$name" in androidx.test*) out="$t/test-classes" ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$pkgs" -F "$t/mdptv.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/mdptv.ap_
android_custom_package=com.matchdaypass.live
PROPS
