#!/usr/bin/env bash
# Build step run by Maven: unpacks the support library AARs onto the class path, compiles the
# resources with aapt into R classes and a resources APK, and compiles the protobuf schema.
#   build/android.sh main FRAMEWORK_RES_APK   (generate-sources)
#   build/android.sh test                     (generate-test-sources)
set -euo pipefail
cd "$(dirname "$0")/.."
target=target

unpack() { # $1 = folder of AARs, $2 = classes folder, $3 = where they are unpacked
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$3/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
  done
  return 0
}

if [ "$1" = test ]; then
  unpack $target/aars/test $target/test-classes $target/aar-test
  exit 0
fi

framework=$2
unpack $target/aars/compile $target/classes $target/aar

# Resources: the app's own first, then each AAR's, merged by overlay.
res_args=(-S src/main/res)
packages=org.evrania.business.main.ui
for dir in $target/aar/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
mkdir -p $target/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
  --extra-packages "$packages" \
  -J $target/generated-sources/r -F $target/resources.ap_
# Only the R classes are wanted: org.evrania.business.main.Manifest is committed.
find $target/generated-sources/r -name Manifest.java -delete

# Protobuf messages (org.evrania.ui.connectivitylayer.Types).
mkdir -p $target/generated-sources/proto
protoc --java_out=$target/generated-sources/proto -I src/main/proto src/main/proto/*.proto
