#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, links the app's and their resources with
# Debian's aapt (writing R for every package and the resource apk Robolectric reads), and puts
# their classes on the class path (target/classes, or target/test-classes for test-only AARs).
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
out="$target/aar-unpacked"
rm -rf "$out"
mkdir -p "$out" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=()
for scope in main test; do
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-classes"
    for aar in "$target"/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        # the test scope lists the runtime AARs again: only the test-only ones are unpacked there
        [ "$scope" = test ] && [ -e "$target/aars/main/$(basename "$aar")" ] && continue
        dir="$out/$scope/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
        for jar in "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        [ "$scope" = main ] || continue
        if [ -d "$dir/res" ]; then
            # aapt v1 reads no aapt2-style <id name="x"/> in values
            find "$dir/res" -path '*values*' -name '*.xml' -exec \
                sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
            res_args+=(-S "$dir/res")
        fi
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"
