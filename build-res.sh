#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to <target>/aar: its classes go to <target>/classes, its res/ is
# linked with the app's resources by Debian's aapt, which writes R.java for the app and every library
# package and the resource APK (with the assets) that Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$1
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-unpacked"
res_args=() packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    # (unzip cautions on stderr when a jar has no META-INF to leave out)
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
