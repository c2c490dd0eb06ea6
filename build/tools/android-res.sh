#!/usr/bin/env bash
# android-res.sh AARS_DIR WORK_DIR MANIFEST APP_RES GEN_DIR OUT_APK [PINNED_R_SRC [GEN_PINNED_PKGS [OWN_PKGS]]]
# Explodes the AARs, makes their res/ digestible for Debian's aapt2 (Android 10, API 29 framework),
# compiles each res dir to a .flata and links them all (AARs as overlays, the app's res last so it
# wins), generating R.java for the app package and every AAR package (--extra-packages) and the binary
# resources APK Robolectric loads. Ids named by hand-kept R classes are pinned with --stable-ids.
set -euo pipefail
aars=$1 work=$2 manifest=$3 appres=$4 gen=$5 apk=$6 pinsrc=${7:-} genpinned=${8:-true} own=${9:-}
here=$(cd "$(dirname "$0")" && pwd)
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt2 >/dev/null || { echo "aapt2 not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

bash "$here/explode-aars.sh" "$aars" "$work/exploded"
python3 "$here/filter-aar-res.py" "$framework" "$work/res" "$work"/exploded/*/
rm -rf "$work/flat"; mkdir -p "$work/flat"
overlays=() pkgs=()
for d in "$work"/res/*/; do
  pkg=$(cat "$d/package.txt"); [ -n "$pkg" ] || continue
  aapt2 compile --dir "$d/res" -o "$work/flat/$(basename "$d").flata"
  overlays+=(-R "$work/flat/$(basename "$d").flata"); pkgs+=("$pkg")
done
aapt2 compile --dir "$appres" -o "$work/flat/app.flata"

# hand-kept R classes: their ids go into a --stable-ids file
pinargs=()
if [ -n "$pinsrc" ]; then
  package=$(grep -oP '\bpackage="\K[\w.]+' "$manifest")
  python3 "$here/pin-ids.py" gen "$work/stable-ids.txt" "$package" "$pinsrc" "$appres" "$work"/res/*/res
  pinargs=(--stable-ids "$work/stable-ids.txt")
  if [ "$genpinned" = true ]; then
    mapfile -t -O ${#pkgs[@]} pkgs < <(grep -rhoP '^\s*package\s+\K[\w.]+' --include='R.java' --include='R.[0-9]*.java' "$pinsrc" | sort -u)
  fi
fi

[ -z "$own" ] || IFS=: read -r -a ownpkgs <<< "$own"
[ -z "$own" ] || pkgs+=("${ownpkgs[@]}")
rm -rf "$gen" "$apk"; mkdir -p "$gen" "$(dirname "$apk")"
extra=$(IFS=:; echo "${pkgs[*]}")
# the app's assets (src/main/assets beside the res folder) go into the APK, where Robolectric reads them
assets=(); [ -d "$appres/../assets" ] && assets=(-A "$appres/../assets")
# -R order = priority, last wins: the libraries' res, then the app's
aapt2 link --auto-add-overlay --no-version-vectors -I "$framework" --manifest "$manifest" \
  "${overlays[@]}" -R "$work/flat/app.flata" "${pinargs[@]}" \
  "${assets[@]}" --java "$gen" --extra-packages "$extra" -o "$apk"
# drop the javadoc aapt2 puts in every R.java (most of their size) to speed up compilation
find "$gen" -name R.java -print0 | xargs -0 perl -0pi -e 's{/\*\*.*?\*/\s*}{}gs'
[ -z "$pinsrc" ] || python3 "$here/pin-ids.py" check "$gen" "$pinsrc"
echo "android-res: ${#pkgs[@]} extra packages, R.java in $gen, resources in $apk"
