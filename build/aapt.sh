#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to <builddir>/aar-files/, puts their classes
# into <builddir>/classes, and packages the app's resources together with the AARs' res/ folders.
# usage: aapt.sh <basedir> <builddir> <app package>
# out: <builddir>/aars/<name>/ (unpacked AARs), <builddir>/classes/** (AAR classes),
#      <builddir>/generated-sources/r/**/R.java, <builddir>/resources.ap_,
#      <builddir>/test-classes/com/android/tools/test_config.properties (read by Robolectric)
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3
GEN=$OUT/generated-sources/r
mkdir -p "$GEN" "$OUT/aars" "$OUT/classes" "$OUT/test-classes/com/android/tools"
args=(); pkgs=()
for aar in "$OUT"/aar-files/*.aar; do
  d=$OUT/aars/$(basename "$aar" .aar)
  stamp=$OUT/classes/.aar-$(basename "$aar" .aar)   # re-extract when target/classes was wiped
  if [ ! -f "$stamp" ] || [ "$aar" -nt "$stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d "$OUT/classes"
    done
    rm -rf "$OUT/classes/META-INF"
    touch "$stamp"
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${args[@]}" -A "$BASE/src/main/assets" \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" -F "$OUT/resources.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS
