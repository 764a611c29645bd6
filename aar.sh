#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs to
# target/aar/main (compile+runtime) and target/aar/test (all scopes). Puts AAR classes on the class
# path (unpacked into target/classes resp. target/test-classes), compiles src/main/res plus every
# AAR's res/ with Debian's aapt into target/resources.ap_ and R.java files, and writes Robolectric's
# test_config.properties. Needs: apt-get install aapt android-framework-res unzip
set -eu
T=$PWD/target G=$PWD/target/generated-sources/r FW=/usr/share/android-framework-res/framework-res.apk
pkg() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }
rm -rf "$T/aar/x" "$G"; mkdir -p "$G" "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools"
RES="" PKGS=""
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  n=$(basename "$aar" .aar) d=$T/aar/x/$(basename "$aar" .aar) dest=$T/classes
  case $aar in */test/*) [ -e "$T/aar/main/$n.aar" ] && continue; dest=$T/test-classes;; esac
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi; done
  [ "$dest" = "$T/classes" ] || continue
  if [ -s "$d/R.txt" ]; then PKGS="$PKGS $(pkg "$d/AndroidManifest.xml")"; fi
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    # aapt 10 + API-29 framework-res: drop -v30+ qualifiers, and rewrite what only aapt2 accepts
    # (<id name=""/>, formats on android: attrs, N% dimens, forward @id/ references in layouts)
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done
APP=$(pkg src/main/AndroidManifest.xml) APPR=$G/$(pkg src/main/AndroidManifest.xml | tr . /)/R.java
ASSETS=""; if [ -d src/main/assets ]; then ASSETS="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay -I "$FW" -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -J "$G" -F "$T/resources.ap_"
# Each library package, and each package of the project's own code that imports an R of its own,
# gets an R whose nested classes just inherit the app's (made non-final) ones.
PKGS="$PKGS com.evleza.awardframework com.evleza.haihecomponet com.talvolix"
sed -i 's/public static final class/public static class/' "$APPR"
TYPES=$(sed -n 's/^ *public static class \([a-z]*\) .*/\1/p' "$APPR")
for p in $(echo $PKGS | tr ' ' '\n' | sort -u); do
  [ "$p" = "$APP" ] && continue
  mkdir -p "$G/$(echo $p | tr . /)"
  { echo "package $p; public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $APP.R.$t {}"; done; echo "}"; } > "$G/$(echo $p | tr . /)/R.java"
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" "$APP" > "$T/test-classes/com/android/tools/test_config.properties"
