#!/bin/sh
# Android build steps Maven has no plugin for; run by exec-maven-plugin in generate-sources.
#   1. explode the AARs that maven-dependency-plugin copied to target/aar (main) and
#      target/aar-test (test-only); put their classes.jar + libs/*.jar contents into
#      target/classes resp. target/test-classes, which are on Maven's class paths;
#   2. aapt (v1, Debian package `aapt`): R.java for the app and for every AAR that has
#      resources (--extra-packages), and target/aapt/resources.ap_ for Robolectric.
# Needs: aapt, android-framework-res, unzip (Debian packages).
set -eu
B=${1:-target}                          # ${project.build.directory}
M=${2:-src/main}                        # where AndroidManifest.xml, res/, assets/ live
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$B/main-java"   # refilled from src/main/java by maven-resources-plugin (pom.xml)
mkdir -p "$B/aapt" "$B/generated-sources/aapt" "$B/classes" "$B/test-classes"

explode() { # $1: folder of *.aar, $2: where their classes go
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    [ "$d/.done" -nt "$aar" ] && continue
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    # aapt v1 knows no <id name=".."/> (an aapt2 shorthand): rewrite to <item type="id" .../>;
    # nor a format on an android: attribute inside a declare-styleable: drop it
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    touch "$d/.done"
  done
}
explode "$B/aar" "$B/classes"
explode "$B/aar-test" "$B/test-classes"

# Framework attrs newer than Debian's framework-res.apk (Android 10, API 29) that AARs use,
# as a tiny extra "android" package (id 0x01); ids from android.R.attr of android-all 35.
X="$B/aapt/android-extras"
mkdir -p "$X/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$X/AndroidManifest.xml"
cat > "$X/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$X/AndroidManifest.xml" -S "$X/res" -F "$X.apk"

S="" P="" A=""
for d in "$B"/aar/*/; do
  [ -d "$d/res" ] && S="$S -S ${d}res"
  [ -d "$d/assets" ] && A="$A -A ${d}assets"
  # an R class for every AAR whose code uses resources (non-empty R.txt), in its manifest package
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n 1)
  [ -s "$d/R.txt" ] && [ -n "$pkg" ] && P="$P:$pkg"
done
# weather/ and feed/ name R in their own packages (they were library modules): same ids as the app's R
P="$P:indian.plusone.phone.launcher.weather:indian.plusone.phone.launcher.feed"
[ -d "$M/assets" ] && A="-A $M/assets $A"
# app res first: aapt gives the leftmost -S priority. The extras package makes aapt warn
# "entry count inconsistent" (harmless): those lines are dropped from the log shown.
LOG="$B/aapt/aapt.log"
# shellcheck disable=SC2086
if aapt package -f -m --auto-add-overlay \
    -M "$M/AndroidManifest.xml" -S "$M/res" $S $A \
    -I "$FRAMEWORK" -I "$X.apk" \
    -J "$B/generated-sources/aapt" --extra-packages "${P#:}" \
    -F "$B/aapt/resources.ap_" > "$LOG" 2>&1; then
  grep -v 'ResourceType W' "$LOG" || true
else
  grep -v 'ResourceType W' "$LOG" >&2; exit 1
fi
