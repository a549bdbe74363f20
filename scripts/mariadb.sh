#!/usr/bin/env bash
# Starts a throwaway MariaDB server for the tests and the example:
# 127.0.0.1:${DB_PORT:-3307}, user root with no password, database drabevel_test.
# The server's pid is written to $DB_DIR/mariadbd.pid; stop it with: kill "$(cat "$DB_DIR/mariadbd.pid")"
set -eu
DB_DIR=${DB_DIR:-/tmp/drabevel-mariadb}
DB_PORT=${DB_PORT:-3307}

PATH=$PATH:/usr/sbin
if ! command -v mariadbd >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

if [ -f "$DB_DIR/mariadbd.pid" ]; then
	kill "$(cat "$DB_DIR/mariadbd.pid")" 2>/dev/null || true
	sleep 2
fi
rm -rf "$DB_DIR"
mkdir -p "$DB_DIR"
mariadb-install-db --user=root --datadir="$DB_DIR/data" --auth-root-authentication-method=normal >"$DB_DIR/install.log"
mariadbd --no-defaults --user=root --datadir="$DB_DIR/data" --bind-address=127.0.0.1 --port="$DB_PORT" \
	--socket="$DB_DIR/mariadb.sock" --pid-file="$DB_DIR/mariadbd.pid" --log-error="$DB_DIR/error.log" >"$DB_DIR/out.log" 2>&1 &

for _ in $(seq 60); do
	mariadb-admin --no-defaults -h127.0.0.1 -P"$DB_PORT" -uroot ping >/dev/null 2>&1 && break
	sleep 1
done
mariadb --no-defaults -h127.0.0.1 -P"$DB_PORT" -uroot -e "create database if not exists drabevel_test"
echo "MariaDB is up on 127.0.0.1:$DB_PORT (pid $(cat "$DB_DIR/mariadbd.pid"))"
