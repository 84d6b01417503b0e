#!/usr/bin/env bash
# Android steps Maven lacks: unpack the AARs, make R and the resource APK with aapt,
# tell Robolectric where the APK is, make the stand-in servers' key store.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/aar-x $t/r $t/test-classes/com/android/tools
res=() pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes
        done
    fi
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    --extra-packages "$extra" --custom-package com.dorvodex \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/app.ap_
printf "android_resource_apk=$PWD/$t/app.ap_\nandroid_merged_manifest=$PWD/src/main/AndroidManifest.xml\n" > $t/test-classes/com/android/tools/test_config.properties
[ -f $t/standin.jks ] || keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext SAN=dns:api.example,dns:api.service.example,dns:assets.example,dns:cdn.example,dns:download.example,dns:downloads.example \
    -keystore $t/standin.jks -storepass changeit -keypass changeit 2>/dev/null
