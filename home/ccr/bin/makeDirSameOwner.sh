#!/bin/sh
# makeDirSameOwner.sh <parent dir> <name>: creates <parent dir>/<name> owned like <parent dir>.
mkdir "$1/$2" && chown `stat -c %u:%g "$1"` "$1/$2"
