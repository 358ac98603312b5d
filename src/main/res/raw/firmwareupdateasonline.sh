#!/bin/sh
# Installs the firmware update package that the app uploads to the FSU over FTP
# (js.tar.gz, renamed FtpFsuFirmwareUpdateEx.tar.gz) while the FSU keeps running.
# The package holds FsuFirmwareUpdate/ (new files, with config.db), FsuFirmwareUpdate_old/ and ver.txt.
# The package is removed when done: the app waits for it to disappear.
# usage: FirmwareUpdateAsOnline.sh PACKAGE INSTALL_DIR
set -e
PKG="$1"
DEST="$2"
WORK=$(mktemp -d)
tar -xzf "$PKG" -C "$WORK"
cp -a "$WORK"/FsuFirmwareUpdate/. "$DEST"/
cp "$WORK"/ver.txt "$DEST"/
rm -rf "$WORK" "$PKG"
