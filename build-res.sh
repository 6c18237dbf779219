#!/usr/bin/env bash
# Unpacks the AARs Maven copied into target/aar (their classes into target/classes, the test
# libraries' into target/test-classes),
# then has aapt build R and the resource APK from src/main/res and every AAR's res/.
set -euo pipefail
t=target
mkdir -p $t/classes $t/aar-x $t/generated-sources/r $t/test-classes/com/android/tools
res_args=()
pkgs=()
for aar in $t/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-x/$name
    out=$t/classes
    case $name in androidx.test.*) out=$t/test-classes ;; esac
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d $out -x 'META-INF/*' || true; }
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -q -o "$jar" -d $out -x 'META-INF/*' || true; }
        done
    fi
    if [ "$out" = $t/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res -S $t/generated-res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.selrolix.mobile
PROPS
# BuildConfig as the Android build makes it (debug build, no flavours; version from the manifest)
m=src/main/AndroidManifest.xml
vcode=$(sed -n 's/.*android:versionCode="\([0-9]*\)".*/\1/p' $m | head -1)
vname=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' $m | head -1)
mkdir -p $t/generated-sources/r/com/selrolix/mobile
cat > $t/generated-sources/r/com/selrolix/mobile/BuildConfig.java <<JAVA
package com.selrolix.mobile;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.selrolix.mobile";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = ${vcode:-1};
    public static final String VERSION_NAME = "${vname:-1.0}";
}
JAVA
