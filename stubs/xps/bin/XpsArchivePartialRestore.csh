#!/bin/bash
# Stand-in for the XPS archive import tool $XPSROOT/bin/XpsArchivePartialRestore.csh (bash, though
# the code names it .csh), which the XPS board's import runs:
#   XpsArchivePartialRestore.csh PROJECT NOOVERWRITE|OVERWRITE ARCHIVE
# It puts the datasets of an archive of XpsArchivePartialCreate.csh (zip or tar) into the project:
# idents, versions and tables are found by name or made with the project's sequences; a dataset the
# project already has is kept (NOOVERWRITE) or replaced (OVERWRITE). See xps-lib.sh for the connection.
. "$(dirname "$(readlink -f "$0")")/xps-lib.sh"
[ $# -eq 3 ] || { echo "usage: XpsArchivePartialRestore.csh PROJECT NOOVERWRITE|OVERWRITE ARCHIVE" >&2; exit 2; }
project=$1 mode=$2 archive=$(readlink -f "$3")
case "$mode" in OVERWRITE|NOOVERWRITE) ;; *) echo "unknown overwrite strategy $mode" >&2; exit 2 ;; esac
xps_init
project_login "$project" || exit 1
tmp=$(mktemp -d) && trap 'rm -rf "$tmp"' EXIT
cd "$tmp" || exit 1
unzip -qq "$archive" 2> /dev/null || tar xf "$archive" || { echo "cannot read the archive $archive" >&2; exit 1; }
[ -f tabidents.csv ] || { echo "$archive is not an XPS archive" >&2; exit 1; }

# the data tables first: a table of the archive that the project lacks is made from its definition
for ddl in data/*.ddl; do
	[ -f "$ddl" ] || continue
	name=$(basename "$ddl" .ddl)
	exists=$(project_psql -v n="$name" <<'SQL'
select count(*) from information_schema.tables where table_schema = current_schema() and table_name = lower(:'n');
SQL
)
	if [ "$exists" = 0 ]; then
		sed "s/\b$(cat "data/$name.schema")\./$XPS_ACCOUNT./g" "$ddl" | project_psql > /dev/null || exit 1
	fi
done

# the rows: the archive's tables loaded as temporary tables, then joined to the project's
project_psql -v mode="$mode" <<'SQL' || exit 1
create temp table a_idents (like idents);
create temp table a_versions (like versions);
create temp table a_tables (like tables);
create temp table a_tabidents (like tabidents);
create temp table a_attributes (like attributes);
create temp table a_vectorinfo (like vectorinfo);
\copy a_idents from 'idents.csv' csv header
\copy a_versions from 'versions.csv' csv header
\copy a_tables from 'tables.csv' csv header
\copy a_tabidents from 'tabidents.csv' csv header
\copy a_attributes from 'attributes.csv' csv header
\copy a_vectorinfo from 'vectorinfo.csv' csv header
create temp table settings (mode text);
insert into settings values (:'mode');
create temp table map_ortab (old integer, new integer, kept boolean);
do $$
declare
  r record; t record; v record; nid integer; nvers integer; ntab integer; nort integer; old integer;
  overwrite boolean := (select mode from settings) = 'OVERWRITE';
begin
  for r in select * from a_tabidents loop
    select idenid into nid from idents where ident = (select ident from a_idents where idenid = r.idenid);
    if nid is null then
      nid := nextval('seq_idents');
      insert into idents select nid, ident from a_idents where idenid = r.idenid;
    end if;
    select * into t from a_tables where tablid = r.tablid;
    select * into v from a_versions where versid = t.versid;
    select versid into nvers from versions where version = v.version and type = v.type;
    if nvers is null then
      nvers := nextval('seq_versions');
      insert into versions values (nvers, v.version, v.type);
    end if;
    select tablid into ntab from tables where versid = nvers and name = t.name
      and coalesce(domain, '') = coalesce(t.domain, '');
    if ntab is null then
      ntab := nextval('seq_tables');
      insert into tables values (ntab, nvers, t.type, t.name, t.domain, t.oraname, t.istable);
      insert into attributes select nextval('seq_attributes'), ntab, class, name, iskey, ordernb, format, dimension, unit
        from a_attributes where tablid = t.tablid;
    end if;
    select ortabid into old from tabidents where idenid = nid and tablid = ntab;
    if old is not null and not overwrite then
      insert into map_ortab values (r.ortabid, old, true);
      raise notice 'kept %/%/% of the project', (select ident from a_idents where idenid = r.idenid), v.type, v.version;
      continue;
    end if;
    if old is not null then
      delete from vectorinfo where ortabid = old;
      delete from tabidents where ortabid = old;
      if to_regclass(t.oraname) is not null and exists (select 1 from information_schema.columns
          where table_schema = current_schema() and table_name = lower(t.oraname) and column_name = 'ortabid') then
        execute format('delete from %I where ortabid = $1', lower(t.oraname)) using old;
      end if;
    end if;
    nort := nextval('seq_tabidents');
    insert into tabidents select nort, nid, ntab, tablename, cuser, uuser, ctime, utime, cclient, uclient,
      isprotected, impdata, nrows, tbsze from a_tabidents where ortabid = r.ortabid;
    insert into vectorinfo select nextval('seq_vectors'), na.attrid, nort, vi.minimum, vi.maximum, vi.vsize
      from a_vectorinfo vi join a_attributes aa on aa.attrid = vi.attrid
      join attributes na on na.tablid = ntab and na.name = aa.name where vi.ortabid = r.ortabid;
    insert into map_ortab values (r.ortabid, nort, false);
  end loop;
end $$;
\o map.txt
select old, new, kept from map_ortab;
SQL

# the data rows: of a shared table under the new ortabid, a table of the dataset's own whole
# (into an empty table, or in place of its rows with OVERWRITE); load TABLE ORTABID|- < CSV
load() {
	project_psql -v n="$1" -v new="$2" -f <(
		echo 'create temp table rows (like :"n");'
		echo '\copy rows from pstdin csv header'
		[ "$2" != - ] && echo 'update rows set ortabid = :new;'
		echo 'insert into :"n" select * from rows;')
}
for csv in data/*.csv; do
	[ -f "$csv" ] || continue
	f=$(basename "$csv" .csv)
	name=${f%%.*} old=${f#*.}
	if [ "$old" != "$f" ]; then
		IFS='|' read -r o new kept <<< "$(grep "^$old|" map.txt)"
		[ -n "$new" ] && [ "$kept" = f ] || continue
		load "$name" "$new" < "$csv" || exit 1
	else
		rows=$(project_psql -v n="$name" <<< 'select count(*) from :"n";')
		[ "$rows" = 0 ] || [ "$mode" = OVERWRITE ] || continue
		project_psql -v n="$name" <<< 'delete from :"n";' || exit 1
		load "$name" - < "$csv" || exit 1
	fi
done
echo "imported $(wc -l < datasets) datasets into $project"
