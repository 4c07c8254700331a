#!/usr/bin/env bash
# Called by exec-maven-plugin (phase generate-sources) from pom.xml; can also be run by hand.
# Inputs (env): AAPT FRAMEWORK_RES R_PACKAGE EXTRA_R_PACKAGES BASEDIR TARGET
#   $TARGET/aar-main.txt / aar-test.txt : ':'-separated AAR paths written by dependency:build-classpath
# Outputs: $TARGET/aars/<name>/ (unpacked), AAR classes in $TARGET/classes (test-only AARs in
#   $TARGET/test-classes), $TARGET/generated-sources/r/**/R.java, $TARGET/resources.ap_,
#   $TARGET/merged-assets/
set -euo pipefail
: "${EXTRA_R_PACKAGES:=}" "${AAPT:=aapt}" "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
BASEDIR=${BASEDIR:-$(pwd)}; TARGET=${TARGET:-$BASEDIR/target}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

APP_PKG=${R_PACKAGE:-$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASEDIR/src/main/AndroidManifest.xml" | head -1)}
mkdir -p "$TARGET/aars" "$TARGET/classes" "$TARGET/test-classes" "$TARGET/merged-assets"
rm -rf "$TARGET/generated-sources/r"; mkdir -p "$TARGET/generated-sources/r"

split() { [ -f "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN < <(split "$TARGET/aar-main.txt")
mapfile -t ALL  < <(split "$TARGET/aar-test.txt")

# AAR values were merged by AAPT2-era tooling; aapt1 rejects two constructs, rewrite them:
#  <id name="x"/>                         -> <item type="id" name="x"/>
#  <attr format="f" name="android:foo"/>  -> <attr name="android:foo"/>  (no re-declaring framework attrs)
sanitize() {
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id(\s+name="[^"]*")\s*/>}{<item type="id"$1/>}g;
    s{<id(\s+name="[^"]*")\s*>\s*</id>}{<item type="id"$1/>}g;
    s{<attr\b([^>]*?)\sformat="[^"]*"([^>]*?\sname="android:[^"]*")}{<attr$1$2}g;
    s{<attr\b([^>]*?\sname="android:[^"]*"[^>]*?)\sformat="[^"]*"}{<attr$1}g;'
}
unpack() { # $1 = aar path -> echo unpack dir
  local aar=$1 d="$TARGET/aars/$(basename "$1" .aar)"
  if [ ! -f "$d/.stamp" ] || [ "$aar" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; sanitize "$d"; touch "$d/.stamp"
  fi
  echo "$d"
}
add_classes() { # $1 = unpack dir, $2 = class output dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF" "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA "$2/module-info.class"
  return 0
}

RES_ARGS=(-S "$BASEDIR/src/main/res")          # first -S wins in aapt1 -> app first
PKGS=()
[ -d "$BASEDIR/src/main/assets" ] && cp -r "$BASEDIR/src/main/assets/." "$TARGET/merged-assets/"
declare -A IS_MAIN=()
for aar in "${MAIN[@]}"; do
  IS_MAIN[$aar]=1
  d=$(unpack "$aar")
  add_classes "$d" "$TARGET/classes"
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$TARGET/merged-assets/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && [ ! -f "$BASEDIR/src/main/java/${p//.//}/R.java" ] && PKGS+=("$p")
  fi
done
for aar in "${ALL[@]}"; do            # test-only AARs (e.g. androidx.test:monitor): classes only
  [ -n "${IS_MAIN[$aar]:-}" ] && continue
  d=$(unpack "$aar"); add_classes "$d" "$TARGET/test-classes"
done
# aapt1 cannot resolve forward references (@id/x used before @+id/x); aapt2 can, and AARs/app
# layouts rely on it. Pre-declare every @+id/ name found in any res dir (lowest-priority overlay).
GEN_RES="$TARGET/generated-res"; rm -rf "$GEN_RES"; mkdir -p "$GEN_RES/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for ((i=1; i<${#RES_ARGS[@]}; i+=2)); do grep -rhoE '@\+id/[A-Za-z0-9_.]+' --include='*.xml' "${RES_ARGS[i]}" || true; done \
    | sed 's|@+id/||' | sort -u | sed 's|.*|  <item type="id" name="&"/>|'
  echo '</resources>'; } > "$GEN_RES/values/gen_ids.xml"
RES_ARGS+=(-S "$GEN_RES")
for p in ${EXTRA_R_PACKAGES//[:,]/ }; do PKGS+=("$p"); done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | awk '!seen[$0]++' | paste -sd: -)

"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" \
  -J "$TARGET/generated-sources/r" \
  --custom-package "$APP_PKG" \
  --extra-packages "$EXTRA" \
  -A "$TARGET/merged-assets" -F "$TARGET/resources.ap_"
