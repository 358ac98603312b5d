#!/bin/sh
# Installs the firmware update package that the app uploads to the FSU over FTP
# (js.tar.gz, renamed FtpFsuFirmwareUpdateEx.tar.gz), then reboots the FSU to run it.
# The package is removed before the reboot: the app waits for it to disappear.
# usage: FirmwareUpdateAsReboot.sh PACKAGE INSTALL_DIR
set -e
PKG="$1"
DEST="$2"
WORK=$(mktemp -d)
tar -xzf "$PKG" -C "$WORK"
cp -a "$WORK"/FsuFirmwareUpdate/. "$DEST"/
cp "$WORK"/ver.txt "$DEST"/
rm -rf "$WORK" "$PKG"
sync
reboot
