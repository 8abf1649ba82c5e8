#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in ${project.basedir}.
# In : target/aar/*.aar (copied there by maven-dependency-plugin, phase initialize)
# Out: classes.jar (and libs/*.jar) of each AAR unpacked into target/classes -> on the compile and test class path
#      R.java of the app and of every AAR package that has R symbols -> target/generated-sources/r (a source root)
#      target/resources.ap_ (resources.arsc + binary manifest), read by Robolectric (see test_config.properties)
# aapt2 lays out types as the original app did (attr 0x7f03...), so values/public.xml pins the code's numeric ids.
set -euo pipefail
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt2 >/dev/null || [ ! -f "$FW" ]; then
  echo "aapt.sh: needs Debian's aapt2 and framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1
fi
rm -rf target/generated-sources/r target/flat && mkdir -p target/generated-sources/r target/classes target/flat
flats=() pkgs=()
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" classes.jar 'libs/*' AndroidManifest.xml R.txt 'res/*' -d "$d" 2>/dev/null || [ -f "$d"/AndroidManifest.xml ]
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d target/classes; fi
  done
  if [ -d "$d"/res ]; then
    aapt2 compile --dir "$d"/res -o target/flat/"$(basename "$d")".zip
    flats+=(-R target/flat/"$(basename "$d")".zip)
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)
  # an R class only where the AAR has R symbols: an empty R.txt means its code uses no R
  if [ -n "$p" ] && { [ ! -f "$d"/R.txt ] || [ -s "$d"/R.txt ]; }; then pkgs+=("$p"); fi
done
aapt2 compile --dir src/main/res -o target/flat/app.zip
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt2 link -o target/resources.ap_ -I "$FW" --manifest src/main/AndroidManifest.xml \
  --java target/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  --auto-add-overlay --no-version-vectors "${assets[@]}" "${flats[@]}" -R target/flat/app.zip
