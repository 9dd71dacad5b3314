#!/usr/bin/env bash
# Does the Android part of the build that Gradle's Android plugin would do, for Maven: the classes
# of the AARs in target/aar go beside the app's (test AARs beside the tests'), aapt makes R for the
# app and for every library package, and the compiled resources that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: main or test, $2: where the classes go
    mkdir -p "$2"
    for aar in "$T/aar/$1"/*.aar; do
        local dir="$T/aar-x/$1/$(basename "$aar" .aar)"
        [ -f "$dir/.done" ] && continue
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
        # aapt knows the framework of API 29 only, so resources for API 30 and later are left out.
        rm -rf "$dir"/res/*-v3[0-9]*
        # aapt predates the <id name=".."/> shorthand of aapt2 that newer AARs use.
        [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -e 's|<id name="\([^"]*\)"[^>]*/>|<item name="\1" type="id"/>|g' \
                -e '/<attr name="android:lStar"/d' {} +
        touch "$dir/.done"
    done
}
# kapt sees target/classes, so the app's own classes from an earlier build would make Hilt skip
# its root; they go before the libraries' classes come in.
rm -rf "$T/classes/com/cyrerel"
find "$T/classes" -name '_com_cyrerel_*' -delete 2>/dev/null || true
unpack main "$T/classes"
unpack test "$T/test-classes"

res=(-S src/main/res)
packages=()
for dir in "$T"/aar-x/main/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.cyrerel.app
PROPS
