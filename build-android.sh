#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars into
# target/classes, compiles the app's resources with Debian's aapt into target/app.apk and the
# libraries' R classes, and tells Robolectric where that apk is.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/gen && mkdir -p $T/aar $T/gen $T/classes/com/android/tools
res=() pkgs=()
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/app.apk \
  --extra-packages "$extra"
rm -f $T/gen/com/renmebex/verify/external/R.java $T/gen/androidx/recyclerview/R.java
find $T/gen -name R.java > $T/gen/sources.txt
javac -nowarn -d $T/classes @$T/gen/sources.txt
echo "android_resource_apk=$PWD/$T/app.apk" > $T/classes/com/android/tools/test_config.properties
