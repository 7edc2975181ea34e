#!/usr/bin/env bash
# The start: builds what is needed, then plays Unity for the SDK (see README). Usage: ./unity-host.sh [ActivityClass] < calls.txt
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile
exec java -Drobolectric.usePreinstrumentedJars=false -Djavax.net.ssl.trustStore=target/stub-backend.jks \
  -Djavax.net.ssl.trustStorePassword=garlavia -cp "target/test-classes:target/classes:$(cat target/test.classpath)" \
  com.garlavia.host.UnityHost "$@"
