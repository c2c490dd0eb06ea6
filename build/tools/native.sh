#!/usr/bin/env bash
# native.sh STUBS_NATIVE_DIR OUT_DIR: builds each C stand-in STUBS_NATIVE_DIR/<name>.c into OUT_DIR/lib<name>.so
set -euo pipefail
src=$1 out=$2
jhome=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
shopt -s nullglob
for c in "$src"/*.c; do
  gcc -shared -fPIC -O2 -Wall -I"$jhome/include" -I"$jhome/include/linux" -o "$out/lib$(basename "$c" .c).so" "$c" -lm
done
echo "native: $(ls "$out" | wc -l) libraries in $out"
