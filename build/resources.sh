#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes into target/classes (on every class path), and runs
# Debian's aapt over the app's and the AARs' resources: R for every package and the compiled
# resources that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
aar=target/aar
rm -rf "$aar/unpacked" "$aar/classes" target/generated-sources/r
mkdir -p "$aar/unpacked" "$aar/classes" target/classes "$aar/test-config/com/android/tools" target/generated-sources/r
res=(-S src/main/res)
packages=()
for file in "$aar"/files/*.aar; do
  name=$(basename "$file" .aar)
  dir="$aar/unpacked/$name"
  python3 -m zipfile -e "$file" "$dir"
  [ -f "$dir/classes.jar" ] && python3 -m zipfile -e "$dir/classes.jar" "$aar/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
cp -r "$aar/classes/." target/classes/
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$extra"
cat > "$aar/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=dorlario.dorlario.chacon
PROPS
