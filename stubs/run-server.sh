#!/usr/bin/env bash
# Runs the club's web API stand-in (stubs/server/apistub/ApiServer.java) alone, until Ctrl-C.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/test-classes:$(cat target/classpath.txt)" apistub.ApiServer
