#!/usr/bin/env bash
# Run by Maven before compilation, with the build folder (target) as its argument. Unpacks each AAR
# (copied by the dependency plugin into target/aar-files) into target/aars, puts its classes onto
# target/classes, links src/main/res and
# src/main/assets with the AARs' res/ folders using Debian's aapt, generates R for the app's
# packages and the AARs' own, writes the resource package and the config that points Robolectric
# at it and at the manifest.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$(realpath -m "${1:-target}")
framework=/usr/share/android-framework-res/framework-res.apk
gen="$out"/generated-sources/r
mkdir -p "$out"/aars "$out"/classes "$gen" "$out"/test-classes/com/android/tools
for file in "$out"/test-aar-files/*.aar; do
  unzip -p "$file" classes.jar > "$out"/test-aar.jar
  unzip -qo "$out"/test-aar.jar -d "$out"/test-classes
done
res=()
for file in "$out"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  [ -d "$out/aars/$name" ] || unzip -qo "$file" -d "$out/aars/$name"
done
pkgs=(com.dy.rcpsdk com.dy.sdk com.dy.imsa com.dy.ssosdk com.dy.ebssdk com.dy.kxmodule)
for aar in "$out"/aars/*/; do
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out"/classes
  for jar in "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"/classes
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$out"/resources.ap_
cat > "$out"/test-classes/com/android/tools/test_config.properties <<CONF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dy.kuxiao
CONF
