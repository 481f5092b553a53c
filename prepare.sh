#!/bin/bash
# Build preparation, run by Maven at generate-sources:
# 1. copies src/main/java into target/build-src, without the files that build-excludes.txt names;
# 2. unpacks each AAR: its classes go into target/classes, its res into target/aar/<name>/res;
# 3. links the app's and the libraries' resources with Debian's aapt (v1): R.java and target/resources.ap_.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/build-src && mkdir -p $t/build-src
(cd src/main/java && find . -type f) | sed 's#^\./##' | sort > $t/all-src.txt
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' build-excludes.txt | sed 's#^src/main/java/##' | sort -u > $t/excluded.txt
comm -23 $t/all-src.txt $t/excluded.txt > $t/included.txt
(cd src/main/java && tar cf - -T ../../../$t/included.txt) | (cd $t/build-src && tar xf -)
echo "prepare: $(wc -l < $t/included.txt) source files in the build, $(wc -l < $t/excluded.txt) left out (build-excludes.txt)"

if [ "$(ls $t/aars 2>/dev/null)" != "$(cat $t/classes/.aar.stamp 2>/dev/null)" ]; then
  rm -rf $t/aar && mkdir -p $t/aar $t/classes
  for a in $t/aars/*.aar; do
    n=$(basename "$a" .aar); d=$t/aar/$n; mkdir -p $d
    unzip -q -o "$a" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*' -d $d 2>/dev/null || true
    [ -f $d/classes.jar ] && (cd $t/classes && unzip -q -o ../aar/$n/classes.jar -x 'META-INF/*')
    # Kotlin finds a library's top-level functions through its META-INF/*.kotlin_module
    [ -f $d/classes.jar ] && (cd $t/classes && unzip -q -o ../aar/$n/classes.jar 'META-INF/*.kotlin_module' 2>/dev/null || true)
    for j in $d/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && unzip -q -o "../../$j" -x 'META-INF/*'); done
    if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
      # aapt (v1) refuses a library attr that gives a format to a framework attr; aapt2 ignores it
      find $d/res -path '*values*' -name '*.xml' -exec sed -i -E -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/<id name=/<item type="id" name=/g' {} +
      # aapt (v1) wants an id declared (@+id) at its first use, aapt2 takes forward references
      find $d/res -path '*layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  done
  ls $t/aars > $t/classes/.aar.stamp
fi
res_args=() pkgs=()
for d in $t/aar/*/; do
  d=${d%/}
  [ -d $d/res ] && [ -n "$(ls $d/res)" ] && res_args+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml 2>/dev/null | head -1)
  [ -n "$p" ] && pkgs+=($p)
done
pkgs+=(com.galmetia.network.maputil com.galmetia.uilibgtc com.galmetia.common.ui resources)
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.galmetia.smartclient
P
