#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and makes R and target/resources.ap_ with aapt.
# Called by maven-antrun-plugin in generate-sources; $1 is the framework-res.apk aapt links against.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res_args=()
packages=com.cydavel.core
unpack() { # $1 = folder of copied AARs, $2 = where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
    if [ "$2" = $t/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      packages="$packages:$pkg"
      # androidx.core repeats the support library's attributes in another format: its R is made
      # from the support library's resources of the same names
      case "$pkg" in androidx.*) ;; *) res_args+=(-S "$dir/res");; esac
    fi
  done
}
unpack $t/aars/main $t/classes
unpack $t/aars/test $t/test-classes
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" --extra-packages "$packages" \
  -J $t/generated-sources/r -F $t/resources.ap_
# the project keeps its own Manifest.java
find $t/generated-sources/r -name Manifest.java -delete
