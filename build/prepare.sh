#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files and turns them into what javac and
# Robolectric read: their classes under target/aar-classes (copied into target/classes), the R
# classes of the app and of every library package and the resources apk (Debian's aapt2), and
# Robolectric's test_config.properties.
# AttrIds holds six attr ids as literals (0x7f04….): the attrs are linked twice, the second time
# with every attr pinned under type 0x04 and those six at their given entries.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for aar in $T/aar-files/*.aar; do
  dir=$T/aars/$(basename "$aar" .aar)
  [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
done
mkdir -p $T/aar-classes $T/classes $T/generated-sources/r $T/flat $T/test-classes/com/android/tools
for jar in $T/aars/*/classes.jar $T/aars/*/libs/*.jar; do
  [ -f "$jar" ] || continue
  stamp=$T/aar-classes/.$(echo "$jar" | tr '/' '_')
  if [ ! -f "$stamp" ]; then unzip -qo "$jar" -d $T/aar-classes; touch "$stamp"; fi
done
cp -ru $T/aar-classes/. $T/classes/
libs=()
packages=()
for aar in $T/aars/*/; do
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    flat=$T/flat/$(basename "$aar").zip
    [ -f "$flat" ] || aapt2 compile --dir "$aar/res" -o "$flat"
    libs+=(-R "$flat")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
rm -f $T/flat/app.zip
aapt2 compile --dir src/main/res -o $T/flat/app.zip
link() {
  aapt2 link -o $T/resources.ap_ -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
    --java $T/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --auto-add-overlay "${libs[@]}" -R $T/flat/app.zip "$@"
}
link --emit-ids $T/ids.txt
grep ':attr/' $T/ids.txt | sed 's/.*:attr\/\([^ ]*\) .*/\1/' | LC_ALL=C sort | awk '
  BEGIN { pin["changeStateOnTap"] = 111; pin["offsetDistance"] = 453; pin["previewOffsetDistance"] = 490;
          pin["shadowDrawable"] = 519; pin["shadowSize"] = 520; pin["stickTo"] = 549;
          for (n in pin) used[pin[n]] = 1; e = 0 }
  { if ($1 in pin) id = pin[$1]; else { while (e in used) e++; id = e++ }
    printf "com.dorderex.app:attr/%s = 0x7f04%04x\n", $1, id }' > $T/stable-ids.txt
rm -rf $T/generated-sources/r/*
link --stable-ids $T/stable-ids.txt
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dorderex.app
PROPS
