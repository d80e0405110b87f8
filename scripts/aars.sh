#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aars: its classes.jar into target/classes, its res/
# to the aapt command line. Then aapt makes R for the app and for each library package, and the
# resource package that Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK="${1:-/usr/share/android-framework-res/framework-res.apk}"
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
RES_ARGS=()
PKGS=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    (cd $T/classes && unzip -q -o "../aar-x/$name/classes.jar" -x 'META-INF/*')
  fi
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd $T/classes && unzip -q -o "$(readlink -f "$jar")" -x 'META-INF/*')
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# The bundled course database, built from its schema and rows.
rm -rf $T/res-gen && mkdir -p $T/res-gen/raw
python3 -c "import sqlite3,sys; c=sqlite3.connect(sys.argv[2]); c.executescript(open(sys.argv[1]).read()); c.commit()" src/main/sql/golf.sql $T/res-gen/raw/golf
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $T/res-gen "${RES_ARGS[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ \
  ${EXTRA:+--extra-packages "$EXTRA"}
# Robolectric finds the app's manifest and resources through this file on the test class path.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.solrenor.brother
PROPS
