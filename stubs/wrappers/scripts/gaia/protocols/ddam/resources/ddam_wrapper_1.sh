#!/bin/bash
# Stand-in for the DDAM wrapper script (found under -Dgaia.io.scriptsdir in
# protocols/ddam/resources/): "ddam_wrapper_1.sh COMMAND [LOGGER PIV]" on the datasets kept on
# this machine (see stubs/wrappers/bin/datasets-lib.sh, system folder "ddam").
#   sanity_check | get_dataset_info LOGGER PIV | get_dataset_attributes LOGGER PIV | remove_dataset LOGGER PIV
# A QC item (type=QC) keeps its data in XPS: the table named after its "Table name", under the same
# project, ident and version, of type QC.
# get_dataset_info prints one line a dataset:
#   LOGGER;IDENT;VERSION;type=T+domain=D;SIZE_KB;FILES;OWNER;GROUP;-;-;MDATE;MTIME;CDATE;CTIME
. "$(dirname "$(readlink -f "$0")")/../../../../../bin/datasets-lib.sh"
case "$1" in
sanity_check) sanity ddam ;;
get_dataset_info)
	for d in $(datasets ddam "$3"); do
		type="type=$(attr "$d" type ANY)"
		dom=$(attr "$d" domain "")
		[ -n "$dom" ] && type="$type+domain=$dom"
		echo "$2;$(ident_of "$d");$(version_of "$d");$type;$(size_kb "$d");$(find "$d" -type f | wc -l);$(owner_of "$d");$(group_of "$d");-;-;$(mtime_of "$d" '%Y-%m-%d;%H:%M');$(ctime_of "$d" '%Y-%m-%d;%H:%M')"
	done ;;
get_dataset_attributes)
	# the attributes as the DDAM XML answer: HEADER, DATABASE (table name: the "table" attribute, else the
	# ident; table length: the "records" attribute; owner application), DETAILHEAD (the attribute set:
	# each attribute's type, minimum and maximum), DETAILDATA (the data files and their sizes)
	for d in $(datasets ddam "$3"); do
		echo "<DDAM><HEADER/><DATABASE>"
		echo "<Attribute Name=\"Table name\"><Value>$(attr "$d" table "$(ident_of "$d")" | xml_escape)</Value></Attribute>"
		echo "<Attribute Name=\"Table length\" Text=\"$(attr "$d" records 0)\"><Value>$(attr "$d" records 0)</Value></Attribute>"
		echo "<Attribute Name=\"Owner application\"><Value>$(owner_of "$d")</Value></Attribute>"
		echo "</DATABASE><DETAILHEAD><Attribute Name=\"ATTRIBUTE_SET\" Type=\"PropertyArray\"><PropertyArray>"
		sed -n 's/^attribute=//p' "$d/attributes" 2>/dev/null | while IFS=, read -r name type min max; do
			echo "<Attribute Name=\"$name\"><PropertyArray>"
			for p in "Type=$type" "Minimum=$min" "Maximum=$max"; do
				echo "<Attribute Name=\"${p%%=*}\" Text=\"${p#*=}\"><Value>${p#*=}</Value></Attribute>"
			done
			echo "</PropertyArray></Attribute>"
		done
		echo "</PropertyArray></Attribute></DETAILHEAD><DETAILDATA>"
		(cd "$d" && find . -type f ! -name attributes -printf '%P %s\n') | while read -r f size; do
			echo "<Attribute Name=\"$(printf '%s' "$f" | xml_escape)\" Text=\"$size\"><Value>$size</Value></Attribute>"
		done
		echo "</DETAILDATA></DDAM>"
		break
	done ;;
remove_dataset) remove ddam "$3" ;;
*) echo "ddam_wrapper_1.sh: unknown command $1" >&2; exit 2 ;;
esac
