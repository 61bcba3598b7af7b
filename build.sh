#!/bin/sh
# What Maven can't do, run by it in generate-sources: R and the resources apk by Debian's aapt
# from src/main/res and the aars' res, the aars' classes, and the native stand-ins of stubs/.
# Usage: build.sh TARGET_DIR JAVA_HOME
set -e
target=$1
cd "$(dirname "$0")"
mkdir -p "$target/tmp" "$target/generated-sources/r" "$target/classes" "$target/test-classes" "$target/native"

res=""
packages=""
for aar in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    case $aar in
        */aar-test/*) classes="$target/test-classes" ;;
        *) classes="$target/classes" ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "${packages#:}" -F "$target/resources.ap_"

# FFmpeg's libraries, which MainActivity only loads, as empty ones; libsfftranscoder does the work
for name in mp3lame x264_148 avutil-54 swresample-1 avcodec-56 avformat-56 swscale-3 postproc-53 avfilter-5 avdevice-56; do
    gcc -shared -fPIC -x c /dev/null -o "$target/native/lib$name.so"
done
gcc -shared -fPIC -I"$2/include" -I"$2/include/linux" stubs/sfftranscoder.c -o "$target/native/libsfftranscoder.so"
