#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by pom.xml in generate-sources.
# $1: the resolved .aar files, ':'-separated; $2: the password of the stub server's key store.
set -euo pipefail
aars="$1"
password="$2"
target=target
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=()
IFS=':' read -ra list <<< "$aars"
for aar in "${list[@]}"; do
    [ -n "$aar" ] || continue
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    # The aar's code goes to the app's classes, where compiler and tests find it.
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 does not take the <id name="..."/> shorthand of newer aars.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

root=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$target/resources.ap_
android_custom_package=ggl.android.absen.mobile
EOF

# Key store of the attendance server replacement (stubs/server), trusted by the tests' JVM.
if [ ! -f "$target/stub-server.p12" ]; then
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=attendance-server.example" -ext SAN=dns:attendance-server.example,dns:portal.example \
        -storetype PKCS12 -keystore "$target/stub-server.p12" -storepass "$password" -keypass "$password" >/dev/null
fi
