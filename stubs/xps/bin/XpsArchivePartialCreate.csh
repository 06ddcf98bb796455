#!/bin/bash
# Stand-in for the XPS archive export tool $XPSROOT/bin/XpsArchivePartialCreate.csh (bash, though
# the code names it .csh), which the XPS board's export runs:
#   XpsArchivePartialCreate.csh PROJECT LISTFILE OUTPUT zip|tar
# LISTFILE holds one "IDENT,TYPE,VERSION" line a dataset. The archive holds, as CSV files, the rows of
# the datasets in the project's tables (idents, versions, tables, tabidents, attributes, vectorinfo)
# and their data: a data table of their own whole (with its definition), rows of a shared one by
# ortabid. XpsArchivePartialRestore.csh reads it back; see xps-lib.sh for the connection.
. "$(dirname "$(readlink -f "$0")")/xps-lib.sh"
[ $# -eq 4 ] || { echo "usage: XpsArchivePartialCreate.csh PROJECT LISTFILE OUTPUT zip|tar" >&2; exit 2; }
project=$1 list=$2 output=$(readlink -f "$3") ext=$4
xps_init
project_login "$project" || exit 1
tmp=$(mktemp -d) && trap 'rm -rf "$tmp"' EXIT
a=$tmp/archive
mkdir -p "$a/data"
echo "$project" > "$a/PROJECT"

ids=
while IFS=, read -r ident type version || [ -n "$ident" ]; do
	[ -n "$ident" ] || continue
	found=$(project_psql -v i="$ident" -v t="$type" -v v="$version" <<'SQL'
select string_agg(ti.ortabid::text, ',') from tabidents ti join idents i on i.idenid = ti.idenid
  join tables t on t.tablid = ti.tablid join versions v on v.versid = t.versid
  where i.ident = :'i' and v.type = :'t' and v.version = :'v';
SQL
) || exit 1
	[ -n "$found" ] || { echo "no XPS dataset $ident,$type,$version in $project" >&2; exit 1; }
	echo "$ident,$type,$version" >> "$a/datasets"
	ids=${ids:+$ids,}$found
done < "$list"
[ -n "$ids" ] || { echo "no dataset to export" >&2; exit 1; }

cd "$a" || exit 1
project_psql -v ids="$ids" <<'SQL' || exit 1
\set ortabs '(select unnest(string_to_array(' :'ids' ', '','')::int[]))'
\o tabidents.csv
copy (select * from tabidents where ortabid in :ortabs) to stdout csv header;
\o idents.csv
copy (select * from idents where idenid in (select idenid from tabidents where ortabid in :ortabs)) to stdout csv header;
\o tables.csv
copy (select * from tables where tablid in (select tablid from tabidents where ortabid in :ortabs)) to stdout csv header;
\o versions.csv
copy (select * from versions where versid in (select versid from tables where tablid in
  (select tablid from tabidents where ortabid in :ortabs))) to stdout csv header;
\o attributes.csv
copy (select * from attributes where tablid in (select tablid from tabidents where ortabid in :ortabs)) to stdout csv header;
\o vectorinfo.csv
copy (select * from vectorinfo where ortabid in :ortabs) to stdout csv header;
SQL

# the data: each table a dataset names (tablename, oraname), once; by the name PostgreSQL gave it
# (the code creates them unquoted, so folded to lower case)
project_psql -F ' ' -v ids="$ids" <<'SQL' > "$tmp/names" || exit 1
select distinct ti.ortabid, lower(n) from tabidents ti join tables t on t.tablid = ti.tablid,
  unnest(array[ti.tablename, t.oraname]) n
  where ti.ortabid = any(string_to_array(:'ids', ',')::int[]) and n <> '' and to_regclass(n) is not null;
SQL
while read -r ortabid name; do
	shared=$(project_psql -v n="$name" <<'SQL'
select count(*) from information_schema.columns
  where table_schema = current_schema() and table_name = lower(:'n') and column_name = 'ortabid';
SQL
)
	if [ ! -f "data/$name.ddl" ]; then
		PGPASSWORD=$XPS_ACCOUNT_PASSWORD pg_dump -s --no-owner --no-privileges -h "$XPS_HOST" -p "$XPS_PORT" \
			-U "$XPS_ACCOUNT" -d "$XPS_BASE" -t "$XPS_ACCOUNT.$name" > "data/$name.ddl" || exit 1
		echo "$XPS_ACCOUNT" > "data/$name.schema"
	fi
	if [ "$shared" = 1 ]; then
		project_psql -v n="$name" -v o="$ortabid" -v f="data/$name.$ortabid.csv" <<'SQL' || exit 1
\o :f
copy (select * from :"n" where ortabid = :o) to stdout csv header;
SQL
	elif [ ! -f "data/$name.csv" ]; then
		project_psql -v n="$name" -v f="data/$name.csv" <<'SQL' || exit 1
\o :f
copy (select * from :"n") to stdout csv header;
SQL
	fi
done < "$tmp/names"

rm -f "$output"
case "$ext" in
zip) zip -qr "$output" . ;;
tar) tar cf "$output" . ;;
*) echo "unknown archive kind $ext" >&2; exit 2 ;;
esac || exit 1
echo "exported $(wc -l < datasets) datasets of $project to $output"
