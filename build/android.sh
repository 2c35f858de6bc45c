#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin at generate-sources):
# unpacks the AAR libraries onto the class paths, compiles src/main/res with the AARs' res into
# the R classes and an .ap_ with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar
mkdir -p "$unpacked" "$target/classes" "$target/test-aar-classes" "$target/test-classes/com/android/tools" \
    "$target/generated-sources/r" "$target/assets"

res_args=(-S "$base/src/main/res")
packages=com.quanerex.android.secureinputs:com.quanerex.android.andesui

unpack() { # aar, folder that gets its classes
    local aar=$1 classes=$2 dir
    dir=$unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 does not read three aapt2-only forms that some AARs hold.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
                -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
                -e '/<declare-styleable/,/<\/declare-styleable>/ { /name="android:/ s# format="[^"]*"##g }'
            find "$dir/res" -name '*.xml' -path '*/layout*' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
        fi
    fi
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$classes" || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d "$classes" || true; done
    if [ "$classes" = "$target/classes" ]; then
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        fi
        [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
    fi
    return 0
}

for aar in "$target"/aars/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/test-aars-all/*.aar; do
    [ -f "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$target/test-aar-classes"
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"

aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" -A "$target/assets" \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dormelor.citytaxi
EOF

# The stand-in servers' certificate, for every host name in stubs/hosts and 127.0.0.1.
certs=$target/stand-in
if [ ! -f "$certs/truststore.p12" ]; then
    mkdir -p "$certs"
    san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$base/stubs/hosts")ip:127.0.0.1
    keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
        -ext "SAN=$san" -keystore "$certs/keystore.p12" -storetype PKCS12 -storepass stand-in -noprompt 2>/dev/null
    keytool -exportcert -alias stand-in -keystore "$certs/keystore.p12" -storepass stand-in -file "$certs/stand-in.cer"
    keytool -importcert -alias stand-in -file "$certs/stand-in.cer" -keystore "$certs/truststore.p12" \
        -storetype PKCS12 -storepass stand-in -noprompt 2>/dev/null
fi
