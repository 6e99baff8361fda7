#!/usr/bin/env bash
# generate-sources step (exec-maven-plugin; $1 = the build directory, default target), after
# copy-dependencies put every AAR in $1/aar-files:
# AAR classes.jar/libs -> target/classes; app + AAR res -> aapt v1 (API 29 framework) -> target/resources.ap_
# + R.java for the app and every library package with an R.txt, compiled into target/classes.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "build-res.sh: needs Debian's aapt and framework-res.apk: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
STAMP=$T/build-res.stamp
if [ -f "$STAMP" ] && [ -z "$(find src/main/res $MANIFEST $T/aar-files "$0" -newer "$STAMP" -print -quit)" ]; then
  echo "build-res.sh: up to date"; exit 0
fi
# target/classes is rebuilt from scratch (kotlinc/javac run after this step)
rm -rf $T/aars $T/aar-res $T/app-res $T/generated-sources/r $T/classes
mkdir -p $T/aars $T/aar-res $T/generated-sources/r $T/classes

# aapt v1 has no 'navigation' type: stage res/navigation/*.xml as res/xml/, @navigation/ -> @xml/,
# and add R.navigation.* back below as aliases of R.xml.*
cp -r src/main/res $T/app-res
navs=()
if [ -d $T/app-res/navigation ]; then
  mkdir -p $T/app-res/xml
  for f in $T/app-res/navigation/*.xml; do navs+=("$(basename "$f" .xml)"); mv "$f" $T/app-res/xml/; done
  rmdir $T/app-res/navigation
  { grep -rl '@navigation/' $T/app-res || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
fi
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)

res_args=(-S $T/app-res)            # first -S wins on a clash: app first
pkgs=()
for aar in $T/aar-files/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aars/$n
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $T/classes; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d $T/classes; fi; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$T/aar-res/$n"; res_args+=(-S "$T/aar-res/$n")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# aapt v1 knows neither aapt2 syntax nor post-API-29 framework names. Rewrite the staged copies:
# <id name>, <macro>/@macro, format= on android: attrs, android:lStar (R field re-added below),
# @android:color/system_*, <dimen>N%</dimen>, forward "@id/" refs.
python3 - "$T/aar-res" "$T/app-res" <<'PY'
import os, re, sys
files = [os.path.join(r, f) for d in sys.argv[1:] for r, _, fs in os.walk(d) for f in fs if f.endswith('.xml')]
macro = re.compile(r'[ \t]*<macro name="([^"]+)">([^<]*)</macro>\n?')
macros = {}
for f in files:
    if '/values' in f:
        for m in macro.finditer(open(f, encoding='utf-8').read()):
            macros[m.group(1)] = m.group(2).strip()
for f in files:
    s = t = open(f, encoding='utf-8').read()
    s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
    s = macro.sub('', s)
    for _ in range(3):   # macros may point at macros
        s = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], s)
    s = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', s)
    s = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', s)
    s = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', s)
    s = re.sub(r'\s+android:lStar="[^"]*"', '', s)
    s = re.sub(r'@android:color/system_[a-z0-9_]+', '#FF808080', s)
    s = re.sub(r'<dimen name="([^"]+)">([0-9.]+%p?)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
    if '/values' not in f:   # aapt v1 wants an id declared before use: forward refs get a '+'
        s = s.replace('"@id/', '"@+id/')
    if s != t:
        open(f, 'w', encoding='utf-8').write(s)
PY

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M $MANIFEST "${res_args[@]}" -I "$FW" \
  -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/resources.ap_

# put back R.styleable.ColorStateListItem_android_lStar (read by androidx.core's ColorStateListInflaterCompat)
{ grep -rl 'int ColorStateListItem_lStar *=' $T/generated-sources/r || true; } | xargs -r sed -i -E \
  's/^( *public static (final )?int ColorStateListItem_)lStar *= *([0-9]+);/&\n\1android_lStar = \3;/'

if [ ${#navs[@]} -gt 0 ]; then
  nav_fields=""; for n in "${navs[@]}"; do nav_fields+="        public static final int $n = xml.$n;\n"; done
  sed -i "0,/^public final class R {/s//public final class R {\n    public static final class navigation {\n${nav_fields}    }/" \
    "$T/generated-sources/r/${APP_PKG//.//}/R.java"
fi

JAVAC=javac; [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/javac" ] && JAVAC="$JAVA_HOME/bin/javac"
find $T/generated-sources/r -name R.java > $T/r-sources.txt
"$JAVAC" -nowarn -encoding UTF-8 --release 17 -d $T/classes @$T/r-sources.txt
touch "$STAMP"
echo "build-res.sh: $(wc -l < $T/r-sources.txt) R classes, $(ls $T/aar-files | wc -l) AARs, resources.ap_ $(du -k $T/resources.ap_ | cut -f1) KiB"
