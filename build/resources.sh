#!/usr/bin/env bash
# Resource pipeline, run by Maven in generate-sources (see pom.xml):
# unpacks each AAR that maven-dependency-plugin copied to target/aar, puts its classes into
# target/classes, and compiles the app's res/ with every AAR's res/ through Debian's aapt into
# the R classes (the app's packages and each library's) and the resources apk Robolectric reads.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar-unpacked $t/generated-sources/r $t/test-classes/com/android/tools

res_args=(-S src/main/res)
pkgs=com.dravalix.common:com.dravalix.seaweed.clock:com.dravalix.seaweed.information
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-unpacked/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
    done
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $t/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${res_args[@]}" "${assets[@]}" --extra-packages "$pkgs" \
  -J $t/generated-sources/r -F $t/resources.ap_
# The first commit keeps its own com.dravalix.seaweed.Manifest
rm -f $t/generated-sources/r/com/dravalix/seaweed/Manifest.java

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dravalix.seaweed
PROPS
