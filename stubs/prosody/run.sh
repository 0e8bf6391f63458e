#!/usr/bin/env bash
# Starts or stops the stand-in XMPP server (prosody with prosody.cfg.lua beside this script).
# Usage: stubs/prosody/run.sh start|stop
set -euo pipefail
cd "$(dirname "$0")"
DATA=/tmp/obdaren-prosody

case "${1:-}" in
start)
    mkdir -p "$DATA"
    if [ -f "$DATA/prosody.pid" ] && kill -0 "$(cat "$DATA/prosody.pid")" 2>/dev/null; then
        exit 0
    fi
    prosody --config "$PWD/prosody.cfg.lua" -D
    for i in $(seq 50); do
        (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
        sleep 0.2
    done
    echo "prosody did not open port 5222; see $DATA/prosody.log" >&2
    exit 1
    ;;
stop)
    if [ -f "$DATA/prosody.pid" ]; then
        kill "$(cat "$DATA/prosody.pid")" 2>/dev/null || true
        rm -f "$DATA/prosody.pid"
    fi
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
