#!/bin/sh
# Makes the stand-in servers' self-signed certificate: server.p12 (key, for StubServer) and
# truststore.p12 (the certificate only, for the client JVMs). Password: changeit.
set -e
cd "$(dirname "$0")"
rm -f server.p12 truststore.p12
CRT=$(mktemp)
trap 'rm -f "$CRT"' EXIT
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=www.updates.example" \
  -ext "SAN=dns:www.media-server.example,dns:videos.example,dns:www.updates.example,dns:updates.example,dns:quizmail.example,dns:www.appservice.example,dns:localhost,ip:127.0.0.1" \
  -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore server.p12 -storetype PKCS12 -storepass changeit -rfc -file "$CRT"
keytool -importcert -noprompt -alias stub -file "$CRT" \
  -keystore truststore.p12 -storetype PKCS12 -storepass changeit
