#!/usr/bin/env bash
# Joins the AARs that Maven resolved (target/aar, target/aar-test) to the build: each AAR's classes.jar is
# unpacked into target/classes (test-scope ones into target/test-classes), and all resources, the app's and the
# AARs', are linked by Debian's aapt into R classes (target/generated-sources/r) and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/exploded"
res_args=()
packages="com.branefen.commonres:com.branefen.libnet:com.branefen.pushsdk:com.branefen.mstar"
for dir in aar aar-test; do
  [ -d "$t/$dir" ] || continue
  dest="$t/classes"; [ "$dir" = aar-test ] && dest="$t/test-classes"
  for aar in "$t/$dir"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if [ "$dir" = aar-test ] && [ -e "$t/aar/$name.aar" ]; then continue; fi
    x="$t/exploded/$name"
    if [ ! -d "$x" ]; then
      mkdir -p "$x" && unzip -qo "$aar" -d "$x" classes.jar AndroidManifest.xml 'res/*' 'libs/*.jar' 'assets/*' 2>/dev/null || [ -f "$x/AndroidManifest.xml" ]
      [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
      for j in "$x"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/*' 2>/dev/null || true; done
    fi
    [ "$dir" = aar-test ] && continue
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      res_args+=(-S "$x/res")
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && packages="$packages:$p"
    fi
  done
done
rm -rf "$t/generated-sources/r" "$t/r-app" && mkdir -p "$t/generated-sources/r" "$t/r-app"
link() {
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $([ -d src/main/assets ] && echo -A src/main/assets) \
    "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk "$@"
}
# the modules' and libraries' R classes, as a library's: ids that are not constant
link --non-constant-id --extra-packages "$packages" -J "$t/generated-sources/r" -F "$t/resources.ap_"
# the app's own R, as an app's: constant ids (the app switches on them); the same ids, as the resources are the same
link -J "$t/r-app"
cp "$t/r-app/com/branefen/aicar/R.java" "$t/generated-sources/r/com/branefen/aicar/R.java"
