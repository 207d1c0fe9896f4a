#!/usr/bin/env bash
# Starts PostgreSQL if it is stopped, creates each database named (default: web) and loads the
# schema into those that do not have it yet. Run again, it changes nothing.
set -euo pipefail
schema="$(cd "$(dirname "$0")/.." && pwd)/src/main/resources/sql/schema.sql"

if ! pg_isready -q -h localhost; then
  pg_ctlcluster --skip-systemctl-redirect "$(ls /etc/postgresql)" main start
  for i in $(seq 30); do pg_isready -q -h localhost && break; sleep 1; done
fi

for db in "${@:-web}"; do
  psql -h localhost -d postgres -tAc "SELECT 1 FROM pg_database WHERE datname = '$db'" | grep -q 1 \
    || psql -h localhost -d postgres -qc "CREATE DATABASE $db"
  if [ -z "$(psql -h localhost -d "$db" -tAc "SELECT to_regclass('utente')")" ]; then
    psql -h localhost -d "$db" -q -v ON_ERROR_STOP=1 --single-transaction -f "$schema"
  fi
done
