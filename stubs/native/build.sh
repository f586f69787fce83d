#!/bin/sh
# Builds the native library stand-ins (see native_stand_in.c) into the folder given, for tests to
# load through -Djava.library.path. usage: build.sh <output folder>
set -e
out="$1"
here=$(dirname "$0")
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
for name in fenriro native-core-sdk native-ve-sdk native-ve-effects-sdk native-playback-sdk native-camera-sdk; do
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
        -o "$out/lib$name.so" "$here/native_stand_in.c" -lm -pthread
done
