#!/usr/bin/env bash
# Makes the stand-in server's key pair for every name in stubs/hosts, and the trust store that the
# app's JVM is given (target/stubs). Run by Maven before the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stubs
if [ -f "$out/truststore.p12" ] && [ "$out/truststore.p12" -nt stubs/hosts ]; then
    exit 0
fi
rm -rf "$out"
mkdir -p "$out"
san=$(awk '!/^#/ && NF { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' stubs/hosts)
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
    -ext "SAN=${san%,}" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$out/server.p12" -storepass changeit -file "$out/server.crt"
keytool -importcert -noprompt -alias server -file "$out/server.crt" -keystore "$out/truststore.p12" \
    -storetype PKCS12 -storepass changeit
