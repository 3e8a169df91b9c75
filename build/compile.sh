#!/usr/bin/env bash
# Compiles the app as an Android build would, for the JVM: unpacks the AARs that Maven copied,
# makes R and the resource package with Debian's aapt, then compiles Kotlin (with the
# kotlin-android-extensions plugin) and Java. Run by Maven in the compile phase.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
CLASSES=$T/classes
RES_APK=$T/resources.apk
GEN=$T/generated-sources/r
STAMP=$T/.compiled
PENDING=build/not-yet-built.txt
mkdir -p "$CLASSES" "$GEN" "$T/aars"

if [ -f "$STAMP" ] && [ -z "$(find src/main stubs build pom.xml -newer "$STAMP" -print -quit 2>/dev/null)" ]; then
  echo "compile.sh: up to date"
  exit 0
fi

# 1. AARs: each one unpacked on its own; its classes go into the classes directory
for aar in $T/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    case "$name" in monitor-*|espresso-*) continue ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$CLASSES" -x 'META-INF/MANIFEST.MF'
  fi
done

# 2. Resources: R for the app and for each AAR's package, and the package Robolectric loads
res_args=(-S src/main/res)
packages=()
for dir in $T/aars/*; do
  case "$(basename "$dir")" in monitor-*|espresso-*) continue ;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${res_args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$RES_APK"

# 3. Sources: src/main/java and stubs/, less what build/not-yet-built.txt still holds
pending=$(grep -v '^\s*\(#\|$\)' "$PENDING" 2>/dev/null || true)
find src/main/java $(ls -d stubs 2>/dev/null) -name '*.kt' -o -name '*.java' | sort | awk -v p="$pending" '
  BEGIN { n = split(p, a, "\n") }
  { for (i = 1; i <= n; i++) if (a[i] != "" && (index($0, a[i]) == 1)) next; print }' > $T/sources.txt
find "$GEN" -name '*.java' >> $T/sources.txt
grep '\.java$' $T/sources.txt > $T/java-sources.txt || true

CP="$CLASSES:$(cat $T/classpath.txt)"
ANDROID_ALL=$(tr ':' '\n' < $T/classpath.txt | grep android-all)
STDLIB=$(ls $T/kotlinc/kotlin-stdlib-1*.jar)

# 4. Kotlin (reads the Java sources too)
java -Xmx3g -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -jvm-target 1.8 -no-stdlib -no-reflect -Xskip-metadata-version-check -nowarn \
  -Xnullability-annotations=@android.annotation:ignore \
  -Xplugin="$(ls $T/kotlinc-plugin/kotlin-android-extensions-*.jar)" \
  -P plugin:org.jetbrains.kotlin.android:package=com.dramelor.ziktalk2 \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
  -cp "$STDLIB:$CP:$ANDROID_ALL" -d "$CLASSES" @$T/sources.txt

# 5. Java
if [ -s $T/java-sources.txt ]; then
  javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xlint:-options -proc:none \
    -cp "$CLASSES:$STDLIB:$CP" -d "$CLASSES" @$T/java-sources.txt
fi
touch "$STAMP"
