#!/bin/sh
# Unpacks the AAR dependencies (their classes go to target/classes, their res/ to aapt) and
# generates R for the app and every library package with Debian's aapt.
# Argument: the AAR paths, separated by ':'.
set -e
mkdir -p target/aar target/classes target/r
libres=""
packages=""
for aar in $(echo "$1" | tr ':' ' '); do
    name=$(basename "$aar" .aar)
    dir=target/aar/$name
    if [ ! -f "$dir/.unpacked" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
        done
        touch "$dir/.unpacked"
    fi
    if [ -d "$dir/res" ]; then libres="$libres -S $dir/res"; fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $libres \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
    -J target/r -F target/app.ap_
javac -nowarn -d target/classes $(find target/r -name '*.java')
