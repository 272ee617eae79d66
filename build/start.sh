#!/usr/bin/env bash
# The app's start: builds it, then boots it under Robolectric with the replacement server
# (AppStart, in the test sources) and reads the user's commands from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp-test.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/cp-test.txt)" \
  com.dorderex.app.AppStart
