#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (after maven-dependency-plugin copied every AAR
# as target/aar/<groupId>.<artifactId>.aar).
#  - unpacks each AAR's classes.jar (+ libs/*.jar) into target/classes (javac + surefire classpath)
#  - compiles app res + all library res with aapt v1 into target/resources.ap_, R.java for the app
#    package and every library package into target/generated-sources/r
#  - writes target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$1; TARGET=$2; AAPT=$3; FRAMEWORK=$4; APP_PKG=$5; JAR=$6

AAR_DIR=$TARGET/aar
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_
ASSETS=$TARGET/merged-assets
CFG_DIR=$TARGET/test-classes/com/android/tools

mkdir -p "$CLASSES" "$GEN" "$ASSETS" "$CFG_DIR"

res_args=(-S "$BASE/src/main/res")
pkgs=()
# merged assets: app assets win over library assets
rm -rf "$ASSETS"; mkdir -p "$ASSETS"

for aar in "$AAR_DIR"/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && "$JAR" xf "$aar")
  # library classes
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$CLASSES" && "$JAR" xf "$j")
  done
  rm -rf "$CLASSES/META-INF/MANIFEST.MF"
  # library resources
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that aapt v1 rejects:
    #  <id name="x"/>                              -> <item type="id" name="x"/>   (lifecycle, savedstate)
    #  <attr format="float" name="android:alpha"/> -> <attr name="android:alpha"/>  (constraintlayout 2.x)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res_args+=(-S "$d/res")
  fi
  # an R class is needed for every library that has resources itself or via its deps (non-empty R.txt)
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$ASSETS/"
done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"

# aapt v1 rejects forward references to ids (@id/x used before the @+id/x that defines it, as in
# material's layouts): declare every @+id/ of app + library res up front in a generated values file.
IDS=$TARGET/ids-res
rm -rf "$IDS"; mkdir -p "$IDS/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$BASE/src/main/res" "$AAR_DIR"/*/res 2>/dev/null \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS/values/generated_ids.xml"
res_args+=(-S "$IDS")

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  --custom-package "$APP_PKG" \
  --extra-packages "$extra" \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$ASSETS" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  -F "$APK"

cat > "$CFG_DIR/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF
echo "build-res.sh: $(ls "$AAR_DIR"/*.aar | wc -l) AARs, ${#pkgs[@]} res packages"
