#!/usr/bin/env bash
# Build step run by Maven (generate-sources): copies src/main/java less the excluded sources (the
# second argument, from pom.xml) to target/sources, which both compilers read; unpacks the AARs that Maven copied to target/aars,
# puts their classes into target/classes, compiles the app's resources with the AARs' resources
# through Debian's aapt (R for the app's packages and every AAR package, and target/app.ap_ for
# Robolectric), and builds the app's JNI library into target/native.
set -euo pipefail
target=${1:-target}
root=$(cd "$(dirname "$0")/.." && pwd)
main=$root/src/main
aars=$target/aars
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native"

rm -rf "$target/sources"
cp -r "$main/java" "$target/sources"
for path in ${2:-}; do
  rm -rf "${target:?}/sources/$path"
done

unzip_to() { python3 -m zipfile -e "$1" "$2"; }

res_args=()
packages=(com.velbetec.speechtrainer.topica app)
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    unzip_to "$aar" "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip_to "$jar" "$target/classes"
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$target/classes/META-INF"

assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$main/AndroidManifest.xml" -S "$main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/app.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

if [ -d "$main/jni" ]; then
  java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libspeex_jni.so" "$main"/jni/*.c -lspeex
fi
