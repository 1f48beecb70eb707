#!/bin/sh
# runCommandAsUser.sh <user> "<command and arguments>": runs the command as <user>, keeping the
# environment (e.g. CCR_CONFIG_HOME); the command comes as one string.
if [ "`id -un`" = "$1" ]; then
   exec sh -c "$2"
fi
exec su -m -s /bin/sh "$1" -c "$2"
