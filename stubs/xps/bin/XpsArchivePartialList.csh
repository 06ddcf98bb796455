#!/bin/bash
# Stand-in for the XPS archive listing tool $XPSROOT/bin/XpsArchivePartialList.csh (bash, though the
# code names it .csh), which the XPS import's file editor runs: "XpsArchivePartialList.csh ARCHIVE LOG"
# writes LOG.partial (the project and the datasets of an archive of XpsArchivePartialCreate.csh) and
# LOG.full (for each dataset its tables, rows and attributes).
[ $# -eq 2 ] || { echo "usage: XpsArchivePartialList.csh ARCHIVE LOG" >&2; exit 2; }
archive=$(readlink -f "$1") log=$2
tmp=$(mktemp -d) && trap 'rm -rf "$tmp"' EXIT
(cd "$tmp" && { unzip -qq "$archive" 2> /dev/null || tar xf "$archive"; }) || { echo "cannot read the archive $archive" >&2; exit 1; }
[ -f "$tmp/datasets" ] || { echo "$archive is not an XPS archive" >&2; exit 1; }
{
	echo "Project: $(cat "$tmp/PROJECT")"
	echo "Datasets (IDENT,TYPE,VERSION): $(wc -l < "$tmp/datasets")"
	cat "$tmp/datasets"
} > "$log.partial"
# the archive's rows with their header, by column name
col() { head -1 "$1" | tr ',' '\n' | grep -nx "$2" | cut -d: -f1; }
{
	cat "$log.partial"
	echo
	ti=$tmp/tabidents.csv tb=$tmp/tables.csv id=$tmp/idents.csv
	tail -n +2 "$ti" | while IFS=, read -r -a r; do
		ortabid=${r[$(($(col "$ti" ortabid) - 1))]} idenid=${r[$(($(col "$ti" idenid) - 1))]} tablid=${r[$(($(col "$ti" tablid) - 1))]}
		ident=$(awk -F, -v i="$idenid" 'NR > 1 && $1 == i { print $2 }' "$id")
		table=$(awk -F, -v i="$tablid" -v c="$(col "$tb" name)" 'NR > 1 && $1 == i { print $c }' "$tb")
		echo "Ident $ident, table $table: ${r[$(($(col "$ti" nrows) - 1))]} rows, ${r[$(($(col "$ti" tbsze) - 1))]} bytes"
		awk -F, -v i="$tablid" 'NR > 1 && $2 == i { gsub(/"/, ""); printf "    attribute %s (%s %s)\n", $4, $7, $8 }' "$tmp/attributes.csv"
	done
} > "$log.full"
cat "$log.partial"
