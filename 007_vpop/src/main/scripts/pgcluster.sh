#!/usr/bin/env bash
# A local PostgreSQL cluster (Debian's PostgreSQL 15) standing in for the Oracle database.
#   pgcluster.sh start <data folder> [<port>]  makes the cluster when the folder holds none yet
#                                              (database and superuser "kkk", trusted on loopback,
#                                              with the schema of 007_vpop/src/main/resources/db),
#                                              then starts it on 127.0.0.1:<port>
#   pgcluster.sh stop <data folder>
# The port defaults to $PGPORT, else 54320. Run as root, the server runs as the postgres user.
set -euo pipefail
pgbin=${PGBIN:-/usr/lib/postgresql/15/bin}
sqldir=$(cd "$(dirname "$0")/../resources/db" && pwd)
usage="usage: $0 start|stop <data folder> [<port>]"
cmd=${1:?$usage}
mkdir -p "${2:?$usage}"
dir=$(cd "$2" && pwd)
port=${3:-${PGPORT:-54320}}

as_pg() {
  if [ "$(id -u)" = 0 ]; then (cd / && runuser -u postgres -- "$@"); else "$@"; fi
}
quiet() {
  local out
  out=$("$@" 2>&1) || { echo "$out" >&2; return 1; }
}
psql_kkk() {
  as_pg "$pgbin/psql" -X -q -v ON_ERROR_STOP=1 -h "$dir" -p "$port" -U kkk "$@"
}

case $cmd in
  start)
    fresh=no
    if [ ! -f "$dir/PG_VERSION" ]; then
      [ "$(id -u)" = 0 ] && chown postgres "$dir"
      quiet as_pg "$pgbin/initdb" -D "$dir" -U kkk -A trust -E UTF8 --locale=C.UTF-8
      fresh=yes
    fi
    quiet as_pg "$pgbin/pg_ctl" -D "$dir" -l "$dir/server.log" -w \
      -o "-p $port -k $dir -c listen_addresses=127.0.0.1" start
    if [ $fresh = yes ]; then
      psql_kkk -d postgres -c 'CREATE DATABASE kkk'
      for f in "$sqldir"/*.sql; do
        psql_kkk -d kkk < "$f"
      done
    fi
    echo "PostgreSQL on 127.0.0.1:$port, database kkk, user kkk: jdbc:postgresql://127.0.0.1:$port/kkk?user=kkk"
    ;;
  stop)
    quiet as_pg "$pgbin/pg_ctl" -D "$dir" -m fast -w stop
    ;;
  *)
    echo "$usage" >&2
    exit 2
    ;;
esac
