#!/bin/sh
# Run by mvn (exec, generate-sources) after dependency:copy-dependencies put the AARs in target/aar.
# Unpacks each AAR, puts its classes.jar content in target/classes (androidx.test: test-classes),
# runs aapt over the app's and the libraries' res (R.java for the app and for each library
# that has resources, plus target/res.apk) and writes Robolectric's test_config.properties.
set -e
cd target/aar
S= P=
for a in *.aar; do
  d=${a%.aar} c=../classes
  case $d in androidx.test*) c=../test-classes;; esac
  mkdir -p $d $c
  (cd $d; jar xf ../$a)
  (cd $c; jar xf ../aar/$d/classes.jar)
  if [ -n "$(ls $d/res 2>/dev/null)" ]; then
    S="$S -S aar/$d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
cd ..
mkdir -p r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$(cd ../src/main; pwd)/AndroidManifest.xml" "$PWD/res.apk" > test-classes/com/android/tools/test_config.properties
