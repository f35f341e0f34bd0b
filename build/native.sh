#!/usr/bin/env bash
# Builds the JNI stand-ins: each stubs/native/<name>.c becomes target/native/lib<name>.so, which
# surefire puts on java.library.path.
set -euo pipefail
[ -f "${JAVA_HOME:-}/include/jni.h" ] || JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p target/native
for c in stubs/native/*.c; do
  gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "target/native/lib$(basename "$c" .c).so" "$c"
done
