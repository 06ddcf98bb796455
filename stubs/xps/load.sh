#!/bin/sh
# Loads the XPS stand-in (manager.sql, project.sql) into a local PostgreSQL and writes a matching
# $XPSROOT/data/config.xps. Usage: load.sh [xpsroot]   (default: this folder)
# Connects with the usual PG* variables (PGHOST, PGPORT, PGUSER, PGPASSWORD) as a superuser.
# Makes: database "xps", manager account xpsmanager/xpsmanager, project DEMO in account x_demo/x_demo.
set -e
here=$(cd "$(dirname "$0")" && pwd)
root=${1:-$here}
host=${PGHOST:-localhost}
port=${PGPORT:-5432}
export PGHOST=$host PGPORT=$port
psql -v ON_ERROR_STOP=1 -q -d postgres <<SQL
create role xpsmanager login password 'xpsmanager';
create role x_demo login password 'x_demo';
create database xps;
SQL
psql -v ON_ERROR_STOP=1 -q -d xps -f "$here/manager.sql"
psql -v ON_ERROR_STOP=1 -q -d xps -v host="$host" -v port="$port" <<'SQL'
alter role xpsmanager in database xps set search_path = xpsmanager;
insert into xpsmanager.xpssite (namesit, host, xpsbase, lsnport) values ('local', :'host', 'xps', :port);
insert into xpsmanager.projects (project, namesit, xpsaccount, xpspassword) values ('DEMO', 'local', 'x_demo', 'x_demo');
create schema x_demo authorization x_demo;
SQL
PGUSER=x_demo PGPASSWORD=x_demo psql -v ON_ERROR_STOP=1 -q -d xps -f "$here/project.sql"
mkdir -p "$root/data"
[ "$root/data/config.xps" -ef "$here/data/config.xps" ] ||
  sed -e "s/^xps\*server:.*/xps*server: $host/" -e "s/^ora\*listener:.*/ora*listener: $port/" \
    "$here/data/config.xps" > "$root/data/config.xps"
echo "Loaded. Start the programs with XPSROOT=$root (project DEMO)."
