#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): unpacks the AARs that Maven copied to target/aars, hands their
# classes to the class path and their res/assets to aapt, pins the given R ids (tools/public_xml.py),
# links everything into the resource apk and the R classes, and writes test_config.properties for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
CAP=node_modules/@capacitor/android/capacitor/src/main
rm -rf $T/aar $T/assets $T/generated-sources/r
mkdir -p $T/aar $T/assets $T/generated-sources/r $T/classes $T/test-classes
res=(-S src/main/res -S $CAP/res)
pkgs=com.syvolin.player:com.syvolin.cloud:com.syvolin.yicamerasdkcore:com.syvolin.yicamerasdkcore.bindcamera
pkgs+=:com.syvolin.yicamerasdkcore.alertmodel:com.syvolin.alertui:com.syvolin.base.util:com.syvolin.cloud.newCloud.util
pkgs+=:com.getcapacitor.android
# R packages that a part's code names (one line a part)

for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for a in $T/aars/$scope/*.aar; do
    [ -e "$a" ] || continue
    [ $scope = test ] && [ -e $T/aars/main/$(basename "$a") ] && continue
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && { unzip -qo "$j" -d $out -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
    done
    [ $scope = test ] && continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$d/res")
      pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
    [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
  done
done
cp -r $CAP/assets/. $T/assets/
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
# the Java sources, for Kotlin to see beside the .kt files that pom.xml lists
rm -rf $T/java-only && cp -rs "$PWD/src/main/java" $T/java-only && find $T/java-only -name '*.kt' -delete
cp -rs "$PWD/stubs/." $T/java-only/
python3 tools/public_xml.py "${res[@]}"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --custom-package com.syvolin.player --extra-packages "$pkgs" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.fenbedor.smartlink6production
PROPS
