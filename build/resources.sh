#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aars (classes onto the class path, res/
# for aapt), then runs Debian's aapt to make R for the app's and the libraries' packages and the
# resource package that Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/aar-res $t/generated-sources/r
packages="com.briterio.musicplayer:com.briterio.spotify:com.briterio.lineup"
resdirs=()
for aar in $t/aars/*.aar; do
    name=$(basename "$aar" .aar)
    out=$t/classes
    case "$name" in monitor-*) out=$t/test-classes ;; esac
    unzip -qo "$aar" classes.jar -d "$t/aar-res/$name" 2>/dev/null && unzip -qo "$t/aar-res/$name/classes.jar" -d "$out" -x "META-INF/*" 2>/dev/null || true
    if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
        unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$t/aar-res/$name"
        resdirs+=(-S "$t/aar-res/$name/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar-res/$name/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.briterio.base
PROPS
