#!/bin/bash
# Run by maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied the AARs to target/aar.
# Unpacks the AARs, merges their classes into target/aar-classes, and compiles app + AAR resources with aapt.
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $FW ] ||
  { apt-get update -q && apt-get install -y -q aapt android-framework-res unzip; }
rm -rf target/aar-x target/aar-classes target/generated-sources/r
mkdir -p target/aar-x target/aar-classes target/generated-sources/r
RES=() ASSETS=() PKGS=com.fenralia.common:com.fenralia.im
for aar in target/aar/*.aar; do
  d=target/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do  # unzip exit 1 = warning only, e.g. an empty classes.jar
    [ -f "$j" ] && { unzip -q -o "$j" -d target/aar-classes || [ $? = 1 ]; }
  done
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -d "$d/assets" ] && ASSETS+=(-A "$d/assets")
  PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets "${ASSETS[@]}" \
  -I $FW -J target/generated-sources/r -F target/resources.ap_
