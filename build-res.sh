#!/usr/bin/env bash
# Unpacks the AARs copied into $1/aars onto the class path ($1/classes), runs Debian's aapt over the
# app's and the AARs' resources (R into $1/generated-sources/r, resources into $1/resources.ap_)
# and writes Robolectric's test_config.properties.
set -e
T="$1"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" src/main/assets
PKGS=''; RES=''
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    PKGS="$PKGS${PKGS:+:}$p"
  fi
done
AP="$T/resources.ap_"
if [ ! -f "$AP" ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer "$AP" | head -n1)" ]; then
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$PKGS" -F "$AP"
  rm -f "$T/generated-sources/r/com/valrivik/Manifest.java"  # the tree holds its own Manifest
fi
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.valrivik\n' \
  "$PWD/src/main/AndroidManifest.xml" "$AP" "$PWD/src/main/assets" > "$T/test-classes/com/android/tools/test_config.properties"
