#!/bin/sh
# Stand-in for the hospital queue server: makes its self-signed TLS certificate.
# Usage: make-keystore.sh [out-dir]   (default target/standin)
# Creates out-dir/server.p12 (key pair) and out-dir/trust.p12 (certificate only);
# both use the password "changeit". Does nothing if both already exist.
set -e
OUT="${1:-target/standin}"
PASS=changeit
if [ -f "$OUT/server.p12" ] && [ -f "$OUT/trust.p12" ]; then
    exit 0
fi
mkdir -p "$OUT"
rm -f "$OUT/server.p12" "$OUT/trust.p12" "$OUT/server.crt"
keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=api.hospital.example" \
    -ext "SAN=dns:api.hospital.example,dns:api-uat.hospital.example,dns:api-sit.hospital.example,dns:localhost,ip:127.0.0.1" \
    -storetype PKCS12 -keystore "$OUT/server.p12" -storepass "$PASS" -keypass "$PASS"
keytool -exportcert -rfc -alias standin -keystore "$OUT/server.p12" -storetype PKCS12 \
    -storepass "$PASS" -file "$OUT/server.crt"
keytool -importcert -noprompt -alias standin -file "$OUT/server.crt" \
    -storetype PKCS12 -keystore "$OUT/trust.p12" -storepass "$PASS"
