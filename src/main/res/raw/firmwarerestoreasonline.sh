#!/bin/sh
# Puts back the previous firmware from the FsuFirmwareUpdate_old/ folder of the package that
# the app uploads to the FSU over FTP, while the FSU keeps running.
# The package is removed when done: the app waits for it to disappear.
# usage: FirmwareRestoreAsOnline.sh PACKAGE INSTALL_DIR
set -e
PKG="$1"
DEST="$2"
WORK=$(mktemp -d)
tar -xzf "$PKG" -C "$WORK"
cp -a "$WORK"/FsuFirmwareUpdate_old/. "$DEST"/
rm -rf "$WORK" "$PKG"
