#!/usr/bin/env bash
# Builds the stand-ins that are not Java: the native library "edd" for this machine's own
# architecture, and the self-signed certificate of the API stand-in, trusted by the test JVM
# (see the surefire argLine in pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=target/stubs
mkdir -p $OUT
JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $OUT/libedd.so stubs/edd/edd.c
# The certificate is made again when the names it must hold change (WeChat's OAuth and pay hosts too).
SAN="dns:apis.service.example,dns:api.service.example,dns:web.service.example,dns:api.weixin.qq.com,dns:wx.tenpay.com"
if [ ! -f $OUT/server.jks ] || [ "$(cat $OUT/server.san 2>/dev/null)" != "$SAN" ]; then
  rm -f $OUT/server.jks $OUT/api.cer $OUT/trust.jks
  keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=apis.service.example" -ext "SAN=$SAN" \
    -keystore $OUT/server.jks -storetype JKS -storepass changeit -keypass changeit -noprompt >/dev/null
  keytool -exportcert -alias api -keystore $OUT/server.jks -storepass changeit -file $OUT/api.cer >/dev/null
  keytool -importcert -alias api -file $OUT/api.cer -keystore $OUT/trust.jks -storetype JKS -storepass changeit -noprompt >/dev/null
  echo "$SAN" > $OUT/server.san
fi
rm -f $OUT/api.log
# The hosts file the test JVM reads, pointing the app's hosts at the stand-ins' address.
sed "s/^127\.0\.0\.1 /${1:-127.0.0.1} /" stubs/hosts > $OUT/hosts
