#!/bin/bash
# Run by Maven before compiling: puts the AARs' classes into target/classes, links their resources
# and the app's with aapt2 into target/app.apk for Robolectric, and compiles the R classes that the
# AARs' code uses. The app's own R.java is committed; ids.txt keeps its ids in the apk.
set -e
cd "$(dirname "$0")/target"
rm -rf aar flat r && mkdir -p aar flat r classes/com/android/tools
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
  if [ -d "$d/res" ]; then
    sed -i '/lStar/d' "$d"/res/values/values.xml 2>/dev/null || true
    aapt2 compile --dir "$d/res" -o "flat/${d#aar/}.zip"
    overlays="$overlays -R flat/${d#aar/}.zip"
  fi
  [ -s "$d/R.txt" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt2 compile --dir ../src/main/res -o flat/app.zip
aapt2 link -o app.apk -I /usr/share/android-framework-res/framework-res.apk --manifest ../src/main/AndroidManifest.xml \
  --auto-add-overlay $overlays -R flat/app.zip --stable-ids ../ids.txt --java r --custom-package androidx.core \
  --extra-packages "${packages#:}"
javac -nowarn -d classes $(find r -name R.java)
echo "android_resource_apk=$PWD/app.apk" > classes/com/android/tools/test_config.properties
