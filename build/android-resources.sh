#!/usr/bin/env bash
# Unpacks the AARs and the ViewPagerIndicator apklib that Maven copied to target/aar, puts their
# classes on the class path (target/classes, target/test-classes) and runs Debian's aapt over the
# app's and the libraries' resources: R for every package, and target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1
base=$2
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aar
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=() packages=()
for aar in "$aars"/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$aars/unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    fi
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null || [ $? -eq 11 ]; }
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -f "$dir/AndroidManifest.xml" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$aars"/test/*.aar; do
    [ -f "$aar" ] || continue
    dir=$aars/unpacked/test-$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" classes.jar -d "$dir"
    unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/test-classes"
done

vpi=$target/viewpagerindicator
if [ ! -d "$vpi" ]; then
    unzip -q -o "$aars"/main/com.viewpagerindicator.library.apklib -d "$vpi"
    # the app uses CirclePageIndicator alone; the other indicators don't compile on this platform
    mkdir -p "$vpi/java/com/viewpagerindicator"
    cp "$vpi"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$vpi/java/com/viewpagerindicator/"
fi
res_args+=(-S "$vpi/res")
packages+=(com.viewpagerindicator)

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
    --extra-packages "$extra" \
    -I "$framework" \
    -F "$target/resources.ap_"
