#!/usr/bin/env bash
# Runs a command with the stand-in server (stubs/server/standin.py) up: starts it, waits for its
# READY line, runs the command, stops the server by its PID.
set -euo pipefail
cd "$(dirname "$0")/../.."
log=.standin/server.log
mkdir -p .standin
python3 stubs/server/standin.py .standin > "$log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null || true' EXIT
for _ in $(seq 1 300); do
  grep -q READY "$log" && break
  kill -0 $pid 2>/dev/null || { cat "$log"; exit 1; }
  sleep 0.1
done
grep -q READY "$log" || { echo "stand-in server did not start"; cat "$log"; exit 1; }
"$@"
