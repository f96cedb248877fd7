#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt), then runs Debian's aapt v1
# to make R for the app and every library package, and the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; X=$T/aar/x; GEN=$T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $X $T/classes $T/test-classes $GEN

unpack() { # aar, class dir
  local d=$X/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d "$2" >/dev/null 2>&1 || [ $? -eq 11 ]; }
    done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+name="android:#<attr name="android:#g' {} +
    fi
  fi
}
for a in $T/aar/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aar/test/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done

RES=(-S src/main/res); PKGS=()
for a in $T/aar/main/*.aar; do
  d=$X/$(basename "$a" .aar)
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# aapt v1 can't resolve forward @id/ references in library layouts: declare every id once.
IDS=$T/aar/ids/values; mkdir -p $IDS
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' src/main/res $X/*/res 2>/dev/null | sed -E 's#@\+?id/##' | sort -u \
    | sed -E 's#(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > $IDS/ids.xml
RES+=(-S $T/aar/ids)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v '^com.belbefen.africancila$' | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
  -I $FW -J $GEN -F $T/resources.ap_ --extra-packages "$EXTRA"

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.belbefen.africancila
P
