#!/bin/sh
# chmodFile.sh <path>: makes <path> readable (and searchable) by group and others.
PATH=/usr/bin:/bin; export PATH
chmod go+rx "$1"
