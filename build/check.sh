#!/usr/bin/env bash
# Developer check, outside Maven: compiles src/main/java, stubs/java and the generated R into a
# private folder and prints javac's errors. Needs one `mvn generate-sources` run first (the AARs,
# R and target/cp.txt from `mvn dependency:build-classpath -Dmdep.outputFile=target/cp.txt`).
# Usage: build/check.sh [grep pattern for the files whose errors to show]
cd "$(dirname "$0")/.."
out=$(mktemp -d)
find src/main/java stubs/java target/generated-sources/r -name '*.java' > "$out/files"
javac -nowarn -Xmaxerrs 5000 -encoding UTF-8 -d "$out/classes" -cp "target/aar-classes:$(cat target/cp.txt)" @"$out/files" 2> "$out/err"
grep -E '^[^ ].*\.java:[0-9]+: error' "$out/err" | grep -E "${1:-.}" | sort | uniq
echo "errors in all files: $(grep -cE '\.java:[0-9]+: error' "$out/err")"
rm -rf "$out"
