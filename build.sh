#!/usr/bin/env bash
# Installs what the build needs from Debian when missing, then runs Maven.
#   bash build.sh test    builds and runs the tests
#   bash build.sh start   starts the app under Robolectric (see README)
set -euo pipefail
cd "$(dirname "$0")"
need=()
command -v aapt >/dev/null || need+=(aapt)
command -v unzip >/dev/null || need+=(unzip)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq && apt-get install -y -qq "${need[@]}"
fi
case "${1:-test}" in
  test) mvn -B -ntp test ;;
  start) mvn -B -q test-compile exec:java -Dexec.mainClass=com.melvonex.diarynotes.AppLauncher \
           -Dexec.classpathScope=test -Drobolectric.usePreinstrumentedJars=false ;;
  *) echo "usage: bash build.sh [test|start]" >&2; exit 2 ;;
esac
