#!/usr/bin/env bash
# Android step of the Maven build (run by maven-antrun-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class path, and links all resources with Debian's aapt into R.java files and the resource apk
# that Robolectric reads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk

# $1: main or test; $2: the classes folder that gets each AAR's classes.
unpack() {
  mkdir -p "$2"
  for aar in $(find "$t/aar/$1" -name '*.aar' | sort); do
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
    done
    if [ -d "$d/res" ]; then
      # aapt 1 knows neither the newest resource qualifiers nor the short <id/> tag.
      rm -rf "$d"/res/*-v3[0-5]
      find "$d/res" -name '*.xml' -path '*/values*' \
        -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
    echo "$1" > "$d/.scope"
  done
}
unpack main "$t/classes"
unpack test "$t/test-classes"

res_args=(-S "$root/src/main/res")
packages=()
for d in "$t"/aar-unpacked/*; do
  [ "$(cat "$d/.scope")" = main ] || continue
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

config=$t/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=jp.elmerel.nasu.myclockwidget
PROPS
