#!/usr/bin/env bash
# Starts or stops the stand-in content server (server.py beside this script) on 127.0.0.1:8377,
# serving the folder content/. POST bodies are kept in /tmp/obdaren-content/received.
# Usage: stubs/contentserver/run.sh start|stop
set -euo pipefail
cd "$(dirname "$0")"
DATA=/tmp/obdaren-content
PORT=8377

case "${1:-}" in
start)
    mkdir -p "$DATA/received"
    if [ -f "$DATA/server.pid" ] && kill -0 "$(cat "$DATA/server.pid")" 2>/dev/null; then
        exit 0
    fi
    nohup python3 server.py "$PORT" content "$DATA/received" >"$DATA/server.log" 2>&1 &
    echo $! >"$DATA/server.pid"
    for i in $(seq 50); do
        (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && exit 0
        sleep 0.2
    done
    echo "the content server did not open port $PORT; see $DATA/server.log" >&2
    exit 1
    ;;
stop)
    if [ -f "$DATA/server.pid" ]; then
        kill "$(cat "$DATA/server.pid")" 2>/dev/null || true
        rm -f "$DATA/server.pid"
    fi
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
