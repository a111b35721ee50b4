#!/bin/sh
# Compiles src/main/res and the resources of the unpacked AARs with Debian's aapt2 and links them into
# target/resources.ap_ (read by Robolectric), writing the R classes of the app, its libraries and every
# package that reads an R. aapt2 is used because the pinned ids in values/public.xml put anim at type 0x01,
# which aapt (1) refuses ("First type is not attr").
# Arguments: the build directory, framework-res.apk, the app's R packages (colon-separated).
set -e
target="$1"; framework="$2"; packages="$3"
flat="$target/res-flat"; rm -rf "$flat"; mkdir -p "$flat" "$target/generated-sources/r"
overlays=""
for dir in "$target"/aar/*/; do
  name=$(basename "$dir")
  if [ -d "$dir/res" ]; then
    aapt2 compile --dir "$dir/res" -o "$flat/$name.zip"
    overlays="$overlays -R $flat/$name.zip"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
aapt2 compile --dir src/main/res -o "$flat/app.zip"
# shellcheck disable=SC2086
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay $overlays -R "$flat/app.zip" --java "$target/generated-sources/r" \
  --extra-packages "$packages"
