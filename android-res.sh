#!/usr/bin/env bash
# Android resource step, run by Maven (exec-maven-plugin, generate-sources) after
# dependency:copy-dependencies has put every AAR into target/aars.
# Needs Debian's aapt (v1) and framework-res.apk:  apt-get install -y aapt android-framework-res
set -euo pipefail
cd "$(dirname "$0")"
T=target M=src/main/AndroidManifest.xml FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "android-res.sh: apt-get install -y aapt android-framework-res" >&2; exit 1; }
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

rm -rf $T/aar $T/r && mkdir -p $T/aar $T/r $T/classes $T/test-classes/com/android/tools
res=(-S src/main/res) pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar) && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  # AAR classes go to target/classes, which Maven puts on every compile and test class path
  # (keep META-INF: kotlinc finds top-level/extension functions such as viewModelScope through *.kotlin_module)
  # material's ClockFaceView, ClockHandView and TimePickerView are package-private: the public
  # stand-ins in stubs/ take their place, so those classes are left out
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes \
    -x 'com/google/android/material/timepicker/Clock[FH]*View*' 'com/google/android/material/timepicker/TimePickerView*'; done
  pkgs+=("$(pkg "$d/AndroidManifest.xml")")
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
done
# AARs are built with aapt2; rewrite the three constructs aapt v1 rejects:
# <id name=x/>, format= on android: attrs inside declare-styleable, forward @id/ references in layouts
find $T/aar -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find $T/aar -path '*/res/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# app res first: it overrides the libraries; one R class per library package (--extra-packages);
# non-final ids, so javac never inlines an id that a later resource change would make stale
aapt package -f -m --auto-add-overlay --non-constant-id -M $M "${res[@]}" "${assets[@]}" -I $FW -J $T/r \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F $T/resources.ap_
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/r -name R.java)

# Robolectric reads this from the test class path (binary resources mode)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$M
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(pkg $M)
PROPS
