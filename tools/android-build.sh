#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources, from the repo root).
# Explodes the AARs that maven-dependency-plugin copied to target/aar/{main,test}, puts their
# classes into target/classes (main) or target/test-classes (test only), runs aapt once over our
# res and every AAR's res (R.java for com.ug.sdk and the AAR packages, and the resource apk), and
# writes the files Robolectric reads from the test class path.
# Argument: the path of the android-all jar that Maven resolved.
set -euo pipefail

ANDROID_ALL_JAR="$1"
T=target
OUT="$T/android"
STAMP="$OUT/inputs.sha1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

inputs_sum() {
    { echo "$ANDROID_ALL_JAR"; cat "$0";
      find src/main/AndroidManifest.xml src/main/res src/main/assets "$T"/aar -type f 2>/dev/null \
        | sort | xargs sha1sum; } | sha1sum
}

SUM="$(inputs_sum)"
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$SUM" ] && [ -f "$OUT/resources.ap_" ] \
    && [ -d "$T/generated-sources/aapt" ] && [ -d "$T/classes/androidx" ] \
    && [ -f "$T/test-classes/com/android/tools/test_config.properties" ]; then
    echo "android-build: up to date"
    exit 0
fi

rm -rf "$OUT" "$T/generated-sources/aapt"
mkdir -p "$OUT/exploded" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

RES_ARGS=()
PACKAGES=()
explode() { # $1 = aar, $2 = class output dir, $3 = "res" when its res goes into aapt
    local name dir
    name="$(basename "$1" .aar)"
    dir="$OUT/exploded/$name"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$(realpath "$OLDPWD/$1")")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "$(realpath "$OLDPWD/$j")")
    done
    rm -rf "$2/META-INF"
    if [ "${3:-}" = res ] && [ -d "$dir/res" ]; then
        # aapt v1 does not take the <id name="x"/> shorthand in values
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}

for aar in "$T"/aar/main/*.aar; do explode "$aar" "$T/classes" res; done
for aar in "$T"/aar/test/*.aar; do [ -f "$aar" ] && explode "$aar" "$T/test-classes"; done

EXTRA="$(IFS=:; echo "${PACKAGES[*]}")"
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${RES_ARGS[@]}" -A src/main/assets \
    --extra-packages "$EXTRA" \
    -J "$T/generated-sources/aapt" -F "$OUT/resources.ap_"

ROOT="$(pwd)"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$ROOT/$OUT/resources.ap_
android_custom_package=com.ug.sdk
EOF
echo "org.robolectric\\:android-all\\:$(basename "$ANDROID_ALL_JAR" .jar | sed 's/^android-all-//')=$ANDROID_ALL_JAR" \
    > "$T/test-classes/robolectric-deps.properties"

echo "$SUM" > "$STAMP"
echo "android-build: R.java and $OUT/resources.ap_ written"
