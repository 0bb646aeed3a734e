#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar/libs
# (classes to target/aar/classes), then makes R.java and the resource package with Debian's aapt.
set -euo pipefail
t=target
rm -rf "$t/aar/exploded" "$t/aar/classes" "$t/generated-sources/r" "$t/aapt"
mkdir -p "$t/aar/classes" "$t/generated-sources/r" "$t/aapt" "$t/tmp"
res=(); assets=(); packages=()
for aar in "$t"/aar/libs/*.aar; do
    dir="$t/aar/exploded/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/aar/classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
    [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/generated-sources/r" -F "$t/aapt/resources.ap_"
