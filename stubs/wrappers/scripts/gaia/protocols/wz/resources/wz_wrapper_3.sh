#!/bin/bash
# Stand-in for the WZ wrapper script (found under -Dgaia.io.scriptsdir in protocols/wz/resources/):
# "wz_wrapper_3.sh COMMAND [LOGGER PIV]" on the datasets kept on this machine (see
# stubs/wrappers/bin/datasets-lib.sh, system folder "wz"). All WZ data are seismic.
#   sanity_check
#   list_datasets LOGGER PIV     LOGGER;IDENT;VERSION;SIZE_MB;OWNER;GROUP;FILES;-;MDATE;MTIME;CDATE;CTIME
#   get_dataset_info LOGGER PIV  LOGGER;IDENT;VERSION;OWNER;GROUP;SIZE_MB;SI;LENGTH;TRACES;MDATE;MTIME;CDATE;CTIME;
#                                FILES;KEY_Y,MIN,INC,N;KEY_X...;KEY_A...;KEY_B...;BLOCK_SIZE (31 fields)
#   get_dataset_attributes LOGGER PIV   XML <datasets><dataset><attribute_map><attribute .../>...
#   remove_dataset LOGGER PIV
. "$(dirname "$(readlink -f "$0")")/../../../../../bin/datasets-lib.sh"
size_mb() { echo $(( ($(size_kb "$1") + 1023) / 1024 )); }
key() { attr "$1" "$2" "$3,0,1,0" | tr ',' ';'; }
case "$1" in
sanity_check) sanity wz ;;
list_datasets)
	for d in $(datasets wz "$3"); do
		echo "$2;$(ident_of "$d");$(version_of "$d");$(size_mb "$d");$(owner_of "$d");$(group_of "$d");$(find "$d" -type f | wc -l);-;$(mtime_of "$d" '%Y-%m-%d;%H:%M');$(ctime_of "$d" '%Y-%m-%d;%H:%M')"
	done ;;
get_dataset_info)
	for d in $(datasets wz "$3"); do
		echo "$2;$(ident_of "$d");$(version_of "$d");$(owner_of "$d");$(group_of "$d");$(size_mb "$d");$(attr "$d" sample_interval 0);$(attr "$d" record_length 0);$(attr "$d" traces 0);$(mtime_of "$d" '%Y-%m-%d;%H:%M');$(ctime_of "$d" '%Y-%m-%d;%H:%M');$(find "$d" -type f | wc -l);$(key "$d" key_y CRL);$(key "$d" key_x INL);$(key "$d" key_a OFF);$(key "$d" key_b AZ);$(attr "$d" block_size 0)"
	done ;;
get_dataset_attributes)
	for d in $(datasets wz "$3"); do
		echo "<datasets><dataset ident=\"$(ident_of "$d" | xml_escape)\" version=\"$(version_of "$d" | xml_escape)\"><attribute_map>"
		sed -n 's/^attribute=//p' "$d/attributes" 2>/dev/null | while IFS=, read -r name type min max; do
			echo "<attribute name=\"$name\" type=\"$type\" cvt_name=\"$name\" minimum=\"$min\" maximum=\"$max\" mean=\"\" func_type=\"\" ary_size=\"1\"/>"
		done
		echo "</attribute_map></dataset></datasets>"
		break
	done ;;
remove_dataset) remove wz "$3" ;;
*) echo "wz_wrapper_3.sh: unknown command $1" >&2; exit 2 ;;
esac
