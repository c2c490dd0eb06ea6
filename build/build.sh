#!/usr/bin/env bash
# Installs what the build needs from Debian when it is missing (aapt2, the API 29 framework-res.apk it links
# against, ffmpeg for the FFmpeg replacement), then builds everything and runs the tests: one Maven command.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt2 >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v ffmpeg >/dev/null; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res ffmpeg
fi
exec mvn -B -ntp verify "$@"
