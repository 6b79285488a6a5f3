#!/usr/bin/env bash
# Starts the app here: builds it, starts the API server replacement (stubs/apiserver) on this
# machine, launches the manifest's launcher activity under Robolectric, writes a screenshot of the
# home screen (target/home.png, or the path given as $1) and prints the texts the screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
shot="$(realpath -m "${1:-target/home.png}")"
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dscreenshot="$shot"
