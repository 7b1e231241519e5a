#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, makes R and the resource apk with
# aapt, builds native-lib for this machine, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/generated-test-resources/com/android/tools" "$T/native"

res_args=()
pkgs=com.belsalix.webviewactivity
for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar)
  d="$T/aar/$n"
  if [ ! -d "$d" ]; then
    unzip -qqo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$T/classes" -x 'META-INF/*'; done
    # aapt1 rejects <id name=".."/> in values.xml
    find "$d/res" -name 'values*.xml' -exec sed -i -E 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    # the app's own file resources override a library's of the same name, as in a Gradle merge
    for r in src/main/res/*/*; do
      t=$(basename "$(dirname "$r")"); b=$(basename "$r"); rm -f "$d/res/$t"*/"${b%%.*}".*
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs="$pkgs:$p"
  fi
done

# AARs that only the tests use (Robolectric's androidx.test): classes onto the test classpath
mkdir -p "$T/test-classes"
for f in "$T"/test-aars/*.aar; do
  if [ ! -f "$T/aars/$(basename "$f")" ]; then
    unzip -p "$f" classes.jar > "$T/test-aar.jar"
    unzip -qqo "$T/test-aar.jar" -d "$T/test-classes" -x 'META-INF/*'
    rm "$T/test-aar.jar"
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.belsalix.GameClientLib3 --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" -F "$T/shengji.ap_"

JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
g++ -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" src/main/cpp/native-lib.cpp -o "$T/native/libnative-lib.so"

cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/shengji.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
PROPS
