#!/usr/bin/env bash
# Makes R and the resources apk with Debian's aapt, the way Android's build would:
# each support AAR (copied to target/aar by Maven) gives its classes to target/classes and its
# res/ folder to the one aapt run; Robolectric reads the apk through test_config.properties,
# written to target/test-classpath, which surefire adds to the tests' class path.
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classpath/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # exit code 11: a jar with nothing outside META-INF
        [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# Robolectric's own AARs (androidx.test) only give classes to the tests' class path.
for aar in "$target"/aar-test/*.aar; do
    unzip -p "$aar" classes.jar > "$target/aar-test/classes.jar"
    unzip -q -o "$target/aar-test/classes.jar" 'androidx/*' -d "$target/test-classpath"
done
extra="$(IFS=:; echo "${packages[*]}"):android.support.design"

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classpath/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=mobilebrowser.explore.web
PROPS
