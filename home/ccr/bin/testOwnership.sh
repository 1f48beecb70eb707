#!/bin/sh
# testOwnership.sh <dir>: exits 0 if the caller owns <dir>, else 1.
[ -O "$1" ]
