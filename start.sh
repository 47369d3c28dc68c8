#!/usr/bin/env bash
# The start: runs the launcher in Robolectric (its Android host here) and prints the home screen.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/server/with-standin.sh mvn -B -ntp -q test -Dtest=LauncherStart -Dsurefire.failIfNoSpecifiedTests=false
