#!/bin/sh
# One command from a clean checkout: installs the two Debian packages the build needs when missing
# (as root), then builds and runs the tests. Extra arguments go to Maven, e.g. ./build.sh -Dtest=AppStartTest
set -eu
cd "$(dirname "$0")"
missing=""
[ -x /usr/bin/aapt ] || missing="$missing aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing="$missing android-framework-res"
command -v mvn >/dev/null 2>&1 || missing="$missing maven"
if [ -n "$missing" ]; then
  if [ "$(id -u)" = 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing
  else
    echo "Missing Debian packages:$missing  (run: sudo apt-get install -y$missing)" >&2
    exit 1
  fi
fi
exec mvn -B test "$@"
