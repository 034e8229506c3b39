#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R with aapt.
# Usage: android.sh <aar dir> <R source dir> <classes dir> <resource apk>
set -euo pipefail
aars=$1 rdir=$2 classes=$3 apk=$4
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$aars/unpacked" "$rdir" "$classes"
res_args=() packages=(app.dialog com.just.agentweb)
for aar in "$aars"/files/*.aar; do
  name=$(basename "$aar" .aar)
  out="$aars/unpacked/$name"
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    unzip -qo "$aar" -d "$out"
    # aapt 10 does not read the short form <id name="x"/> that newer libraries ship
    find "$out/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    done
  fi
  [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] && res_args+=(-S "$out/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -J "$rdir" -F "$apk" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
