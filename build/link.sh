#!/usr/bin/env bash
# Run by Maven before compilation. Unpacks each AAR (copied by the dependency plugin into
# target/aar-files) into target/aars, puts its classes onto target/classes, links src/main/res and
# src/main/assets with the AARs' res/ folders using Debian's aapt, generates R for the app's
# packages and the AARs' own, writes the resource package and the config that points Robolectric
# at it and at the manifest.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
gen=target/generated-sources/r
mkdir -p target/aars target/classes "$gen" target/test-classes/com/android/tools
for file in target/test-aar-files/*.aar; do
  unzip -p "$file" classes.jar > target/test-aar.jar
  unzip -qo target/test-aar.jar -d target/test-classes
done
res=()
for file in target/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  [ -d "target/aars/$name" ] || unzip -qo "$file" -d "target/aars/$name"
done
pkgs=(com.dy.rcpsdk com.dy.sdk com.dy.imsa com.dy.ssosdk com.dy.ebssdk com.dy.kxmodule)
for aar in target/aars/*/; do
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d target/classes
  for jar in "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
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
  -I "$framework" -J "$gen" --extra-packages "$extra" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<CONF
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dy.kuxiao
CONF
