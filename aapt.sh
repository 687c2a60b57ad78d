#!/usr/bin/env bash
# Called by pom.xml (generate-sources) with every resolved AAR: unpacks each, puts its classes in
# target/classes, and links src/main/res with the AARs' res into R.java and target/resources.ap_.
set -e
rm -rf target/aar
mkdir -p target/aar target/classes target/generated-sources/r
res=""; pkgs=""
for a in "$@"; do
  d=target/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d target/classes; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${pkgs#:}" -J target/generated-sources/r -F target/resources.ap_
