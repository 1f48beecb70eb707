#!/bin/sh
# getUsersCentralPropsLocAndOwner.sh <path>: prints "<home dir of the owner of path>,<owner login>"
# with no trailing newline (the caller uses the output as it is).
owner=`stat -c %U "$1"` || exit 1
home=`getent passwd "$owner" | cut -d: -f6`
printf '%s,%s' "$home" "$owner"
