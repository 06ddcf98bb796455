#!/bin/bash
# Stand-in for the DDAM wrapper script (found under -Dgaia.io.scriptsdir in
# protocols/ddam/resources/): "ddam_wrapper_1.sh COMMAND [LOGGER PIV]" on the datasets kept on
# this machine (see stubs/wrappers/bin/datasets-lib.sh, system folder "ddam").
#   sanity_check | get_dataset_info LOGGER PIV | get_dataset_attributes LOGGER PIV | remove_dataset LOGGER PIV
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
	# the attributes as the DDAM XML answer: HEADER, DATABASE (table name, owner application), DETAILHEAD
	for d in $(datasets ddam "$3"); do
		echo "<DDAM><HEADER/><DATABASE>"
		echo "<Attribute Name=\"TABLE_NAME\"><Value>$(ident_of "$d" | xml_escape)</Value></Attribute>"
		echo "<Attribute Name=\"OWNER_APPLICATION\"><Value>$(owner_of "$d")</Value></Attribute>"
		echo "</DATABASE><DETAILHEAD/><DETAILDATA/></DDAM>"
		break
	done ;;
remove_dataset) remove ddam "$3" ;;
*) echo "ddam_wrapper_1.sh: unknown command $1" >&2; exit 2 ;;
esac
