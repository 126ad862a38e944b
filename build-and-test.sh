#!/usr/bin/env bash
# Builds the browser and runs its tests under Xvfb against a throwaway PostgreSQL cluster on
# PGHOST:PGPORT (127.0.0.1:5432 unless set), installing what is missing first.
set -euo pipefail
cd "$(dirname "$0")"

missing=()
ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1 || missing+=(postgresql)
command -v xvfb-run >/dev/null || missing+=(xvfb)
command -v xauth >/dev/null || missing+=(xauth)
command -v xdg-open >/dev/null || missing+=(xdg-utils)
command -v mvn >/dev/null || missing+=(maven)
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
    # the package may start a cluster of its own on the port that the tests use
    service postgresql stop >/dev/null 2>&1 || true
fi

export PGHOST=${PGHOST:-127.0.0.1} PGPORT=${PGPORT:-5432}
bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
data=$(mktemp -d)
# PostgreSQL refuses to run as root: as root, the cluster belongs to the postgres user.
as_owner() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
[ "$(id -u)" = 0 ] && chown postgres "$data"
as_owner "$bin/initdb" -D "$data" -U postgres -A trust -E UTF8 --no-locale >/dev/null
as_owner "$bin/pg_ctl" -D "$data" -l "$data/log" -w \
    -o "-c listen_addresses=$PGHOST -p $PGPORT -k $data" start
trap 'as_owner "$bin/pg_ctl" -D "$data" -m fast -w stop; rm -rf "$data"' EXIT

xvfb-run -a -s "-screen 0 1280x1024x24" mvn -B verify
