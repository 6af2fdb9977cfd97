#!/usr/bin/env bash
# Links the app's resources with those of every library AAR through Debian's aapt: writes R for the
# app and each library package, the resources apk, and the config by which Robolectric finds them.
# Each AAR's classes go into target/classes (Robolectric's own test AARs into target/test-classes).
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/generated-sources/r" "$target/classes" \
    "$target/test-classes/com/android/tools" "$target/empty-res"

res_args=(-S "$base/src/main/res")
packages=()
for aar in $(find "$target/aars" -name '*.aar' | sort); do
    rel=${aar#"$target/aars/"}
    dir="$target/aar-unpacked/$(dirname "$rel" | tr '/' '_')"
    unzip -q -o "$aar" -d "$dir"
    case "$rel" in
        androidx/test/*) classes_out="$target/test-classes" ;;
        *) classes_out="$target/classes" ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$classes_out" -x 'META-INF/*'
    fi
    [ "$classes_out" = "$target/classes" ] || continue
    # aapt takes the first -S that defines a name: the app's res comes first.
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); else res_args+=(-S "$target/empty-res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.star.happy.speedtest.netmanager
PROPS
