#!/bin/sh
# chmodFile.sh <path>: makes <path> readable (and searchable) by group and others.
chmod go+rx "$1"
