#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/: their classes go on the class path, their resources
# go with the app's through aapt into R (app and libraries) and target/resources.ap_ for Robolectric.
# $1 = the build directory.
set -e
cd "$1"
for f in aar/*.aar aar-test/*.aar; do
  d="${f%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  case "$f" in aar-test/*) out=test-libs;; *) out=classes;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'; fi
done
res=""
for d in aar/*/res; do res="$res -S $d"; done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.v7.cardview:com.github.johnpersano.supertoasts:com.melnykov.fab
