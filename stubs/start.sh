#!/usr/bin/env bash
# The start (README): starts the content server and the XMPP server, then the app from its launcher
# activity (com.obdaren.host.Launcher on Robolectric), and stops the servers again.
# Arguments go to Maven, e.g. -Dfix=40.46,-79.95 for a GPS fix.
set -euo pipefail
cd "$(dirname "$0")/.."
stubs/prosody/run.sh start
stubs/contentserver/run.sh start
trap 'stubs/prosody/run.sh stop; stubs/contentserver/run.sh stop' EXIT
mvn -B -q test -Dtest=Launcher "$@"
