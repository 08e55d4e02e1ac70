#!/bin/bash
# Run by Maven in generate-sources: unpacks the aars that maven-dependency-plugin copied to
# target/aar, puts their classes on the class paths, and makes R and the resource package with
# Debian's aapt, for the compiler and for Robolectric.
set -e
cd "$(dirname "$0")/../../.."
T=target
rm -rf $T/aar/x
mkdir -p $T/aar/x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=()
PKGS=()
for aar in $T/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    d=$T/aar/x/$name
    unzip -q -o "$aar" -d "$d"
    # The test-only aars (Robolectric's own) go on the test class path alone.
    out=$T/classes
    [ -e "$T/aar/main/$name.aar" ] || out=$T/test-classes
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*'
    if [ "$out" = "$T/classes" ] && [ -d "$d/res" ]; then
        # Debian's aapt wants <item type="id"> where newer libraries write <id>.
        find "$d/res" -name '*.xml' -path '*values*' -exec \
            sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        RES+=(-S "$d/res")
        PKGS+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${RES[@]}" "${ASSETS[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/z15connect.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/z15connect.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=de.synevia.z15connect
PROPS
