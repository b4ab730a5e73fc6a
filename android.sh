#!/bin/bash
# Build steps Maven has no plugin for, run from the pom in generate-sources (argument: java.home):
# unpack the AARs into target/classes, make R and target/resources.ap_ with aapt, compile the
# native library and tell Robolectric where the manifest and resources are.
set -e
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/native" "$T/test-classes/com/android/tools"

RES=(-S src/main/res -S stubs/res)
PKGS=com.roughike.bottombar
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  unzip -o -q "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -o -q "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" \
  > "$T/test-classes/com/android/tools/test_config.properties"

g++ -O2 -shared -fPIC -I"$1/include" -I"$1/include/linux" -I/usr/include/opencv4 \
  src/main/cpp/*.cpp -lopencv_imgproc -lopencv_core -o "$T/native/libopencv_native.so"
