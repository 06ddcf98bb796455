#!/bin/bash
# Stand-in for the SDS wrapper script (found under -Dgaia.io.scriptsdir in protocols/sds/resources/):
# "sds_wrapper_2.sh COMMAND [LOGGER PIV]" on the datasets kept on this machine (see
# stubs/wrappers/bin/datasets-lib.sh, system folder "sds"). All SDS data are seismic.
#   sanity_check
#   list_datasets LOGGER PIV     LOGGER;IDENT;VERSION;SI;LENGTH;TRACES;DD/MM/YYYY;HH:MM:SS;SIZE_KB;OWNER;COMPRESSION
#   get_dataset_info LOGGER PIV  XML <datasets><dataset project= ident= version=> user, creation date and
#                                time, traces, compression, sample interval, record length, attribute_map
#   remove_dataset LOGGER PIV
. "$(dirname "$(readlink -f "$0")")/../../../../../bin/datasets-lib.sh"
case "$1" in
sanity_check) sanity sds ;;
list_datasets)
	for d in $(datasets sds "$3"); do
		echo "$2;$(ident_of "$d");$(version_of "$d");$(attr "$d" sample_interval 0);$(attr "$d" record_length 0);$(attr "$d" traces 0);$(mtime_of "$d" '%d/%m/%Y;%H:%M:%S');$(size_kb "$d");$(owner_of "$d");$(attr "$d" compression none)"
	done ;;
get_dataset_info)
	for d in $(datasets sds "$3"); do
		p=${3%%/*}
		echo "<datasets><dataset project=\"$p\" ident=\"$(ident_of "$d" | xml_escape)\" version=\"$(version_of "$d" | xml_escape)\">"
		echo "<user>$(owner_of "$d")</user><group>$(group_of "$d")</group><subgroup/><job_name/><job_id/>"
		echo "<creation_date>$(ctime_of "$d" '%Y-%m-%d')</creation_date><creation_time>$(ctime_of "$d" '%H:%M:%S')</creation_time>"
		echo "<number_of_traces>$(attr "$d" traces 0)</number_of_traces><compression>$(attr "$d" compression none)</compression>"
		echo "<sample_interval>$(attr "$d" sample_interval 0)</sample_interval><record_length>$(attr "$d" record_length 0)</record_length>"
		echo "<attribute_map>"
		sed -n 's/^attribute=//p' "$d/attributes" 2>/dev/null | while IFS=, read -r name type min max; do
			echo "<attribute name=\"$name\" type=\"$type\" minimum=\"$min\" maximum=\"$max\" rank=\"\" sort=\"\"/>"
		done
		echo "</attribute_map></dataset></datasets>"
		break
	done ;;
remove_dataset) remove sds "$3" ;;
*) echo "sds_wrapper_2.sh: unknown command $1" >&2; exit 2 ;;
esac
