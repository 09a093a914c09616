#!/bin/sh
# Installs what the build and the tests need when it is missing: Debian's aapt and the framework
# resources it links against, tesseract with its Chinese and English data, and the DejaVu fonts.
if command -v aapt >/dev/null 2>&1 && [ -f /usr/share/android-framework-res/framework-res.apk ] \
  && command -v tesseract >/dev/null 2>&1 && tesseract --list-langs 2>/dev/null | grep -qx chi_sim \
  && tesseract --list-langs 2>/dev/null | grep -qx eng && [ -d /usr/share/fonts/truetype/dejavu ]; then
  exit 0
fi
SUDO=""
[ "$(id -u)" = 0 ] || SUDO=sudo
$SUDO apt-get update && $SUDO apt-get install -y aapt android-framework-res tesseract-ocr \
  tesseract-ocr-chi-sim tesseract-ocr-eng fonts-dejavu-core
