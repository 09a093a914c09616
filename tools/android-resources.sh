#!/bin/sh
# Unpacks the AARs and runs aapt over the app's and the AARs' resources (args: basedir target framework-res.apk).
set -e
BASE=$1; TARGET=$2; FW=$3
AAR=$TARGET/aar
for f in "$AAR"/main/*.aar; do rm -f "$AAR/test/$(basename "$f")"; done
java "$BASE/tools/UnpackAars.java" "$AAR/main" "$TARGET/classes" "$AAR/test" "$TARGET/test-classes"
RES="-S $BASE/src/main/res"
# dependents before their dependencies: the leftmost -S wins
for lib in com.android.support.design com.android.support.appcompat-v7 com.android.support.recyclerview-v7 \
           com.github.bumptech.glide.glide; do
  [ -d "$AAR/main/$lib/res" ] && RES="$RES -S $AAR/main/$lib/res"
done
PKGS=""
for d in "$AAR"/main/*/; do
  case "$RES" in *"$d"res*) ;; *) [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && RES="$RES -S ${d}res" ;; esac
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS${PKGS:+:}$p"
  fi
done
mkdir -p "$TARGET/generated-sources/r" "$TARGET/android"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" $RES \
  --extra-packages "$PKGS" \
  -J "$TARGET/generated-sources/r" -F "$TARGET/android/resources.ap_"
cp "$BASE/src/main/AndroidManifest.xml" "$TARGET/android/AndroidManifest.xml"
