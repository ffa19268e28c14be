# Run by Maven in generate-sources: unpacks the AARs' classes (the test-only ones into the test classes),
# makes R and the resource package with Debian's aapt, the backend replacement's TLS keys and Robolectric's
# test_config.properties.
set -euo pipefail
T=target
rm -rf $T/aar $T/generated-sources/aapt
mkdir -p $T/aar $T/classes $T/generated-sources/aapt $T/test-classes/com/android/tools $T/tls
res=()
pkgs=()
for a in $T/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d $T/classes
    done
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    if [ -d "$d/res" ]; then
        # aapt v1 wants <item type="id"/> where aapt2 wrote <id/>
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$d/res")
    fi
done
for a in $T/test-aars/*.aar; do
    if [ ! -f "$T/aars/$(basename "$a")" ]; then
        unzip -p "$a" classes.jar > $T/aar/test.jar
        unzip -qo $T/aar/test.jar -x 'META-INF/*' -d $T/test-classes
    fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$extra" -J $T/generated-sources/aapt -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.apps.main
EOT
if [ ! -f $T/tls/trust.p12 ]; then
    san=$(cut -d' ' -f2- stubs/backend/hosts | tr ' ' '\n' | sed 's/^/dns:/' | paste -sd,)
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
        -ext "SAN=$san" -keystore $T/tls/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias backend -keystore $T/tls/server.p12 -storepass changeit -file $T/tls/backend.cer
    keytool -importcert -noprompt -alias backend -file $T/tls/backend.cer -keystore $T/tls/trust.p12 \
        -storetype PKCS12 -storepass changeit
fi
