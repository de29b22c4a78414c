#!/bin/bash
# Puts the AARs' classes on the class path and makes R and the resource table with Debian's aapt.
# Called by the pom (maven-antrun-plugin) in generate-sources, from the project's root.
set -e
T=${1:-target}
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=(-S src/main/res)
PKGS=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -F $T/app.ap_ -J $T/generated-sources/r --extra-packages "$EXTRA"
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$(realpath $T)/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=hk.jalrera.epodcast
EOF
# Robolectric loads android-all's few org.apache.http classes (Android's older ones) before the
# registry's HttpClient, whose HTTPS then fails; tests get a copy of android-all without them.
if [ -n "$2" ] && [ ! -f $T/android-all/$(basename "$2") ]; then
  mkdir -p $T/android-all
  cp "$2" $T/android-all/part.jar && zip -qd $T/android-all/part.jar 'org/apache/http/*'
  mv $T/android-all/part.jar $T/android-all/$(basename "$2")
fi
# The hosts that the code names, mapped to this machine (STUB_IP lets parallel builds use other loopback addresses).
{ sed "s/^127\.0\.0\.1/${STUB_IP:-127.0.0.1}/" stubs/hosts; echo "127.0.0.1 localhost"; } > $T/hosts
