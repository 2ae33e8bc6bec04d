#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project root.
# Maven puts no AAR on a class path: unzip the classes of the AARs that maven-dependency-plugin
# copied to target/aar/main (into target/classes) and target/aar/test (test-only ones, into
# target/test-classes), then make R.java (target/generated-sources/r) and target/app.ap_ with aapt v1.
set -euo pipefail
T=target
X=$T/aar/x
rm -rf "$X"
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res=()
for d in src/main/res stubs/res; do
  if [ -d "$d" ]; then res+=(-S "$d"); fi
done
pkgs=""
for aar in "$T"/aar/main/*.aar; do
  u=$X/main/$(basename "$aar" .aar)
  mkdir -p "$u" && unzip -qo "$aar" -d "$u"
  if [ -f "$u/classes.jar" ]; then unzip -qo "$u/classes.jar" -d "$T/classes"; fi
  if [ -d "$u/res" ]; then
    # aapt v1 rejects <id name="x"/>
    find "$u/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g' {} +
    res+=(-S "$u/res")
  fi
  pkgs="$pkgs$(grep -o 'package="[^"]*"' "$u/AndroidManifest.xml" | head -1 | cut -d'"' -f2):"
done
for aar in "$T"/aar/test/*.aar; do
  if [ -e "$T/aar/main/$(basename "$aar")" ]; then continue; fi
  u=$X/test/$(basename "$aar" .aar)
  mkdir -p "$u" && unzip -qo "$aar" -d "$u"
  if [ -f "$u/classes.jar" ]; then unzip -qo "$u/classes.jar" -d "$T/test-classes"; fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "${pkgs}com.transsion.widgetslib" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
