#!/bin/bash
# Stand-in for the SDS wrapper script (found under -Dgaia.io.scriptsdir in protocols/sds/resources/):
# "sds_wrapper_2.sh COMMAND [LOGGER PIV]" on the datasets kept on this machine (see
# stubs/wrappers/bin/datasets-lib.sh, system folder "sds"). All SDS data are seismic.
#   sanity_check
#   list_datasets LOGGER PIV     LOGGER;IDENT;VERSION;SI;LENGTH;TRACES;DD/MM/YYYY;HH:MM:SS;SIZE_KB;OWNER;COMPRESSION
#   get_dataset_info LOGGER PIV  XML <datasets><dataset project= ident= version=> user, group, job name
#                                and id, creation date and time, traces, compression, sample interval,
#                                record length (each <NAME value="..."/>), attribute_map
#   remove_dataset LOGGER PIV
# The job that made a dataset is the job of the cluster stand-in ($CLUSTER_HOME/jobs/N, see
# stubs/cluster/cluster-lib.sh) that was running when the dataset's folder was made (the last one):
# its name is LOGGER:FILE (its job file), its id N.
. "$(dirname "$(readlink -f "$0")")/../../../../../bin/datasets-lib.sh"
CLUSTER_HOME=${CLUSTER_HOME:-$HOME/.cluster}
# <NAME value="VALUE"/>: value NAME VALUE
value() { echo "<$1 value=\"$(printf '%s' "$2" | xml_escape)\"/>"; }
# the number of the job that made the dataset folder, if any: job_of DIR
job_of() {
	t=$(ctime_of "$1" '%Y%m%d%H%M%S') n=
	for j in $(ls "$CLUSTER_HOME/jobs" 2>/dev/null | grep -E '^[0-9]+$' | sort -n); do
		s=$(cat "$CLUSTER_HOME/jobs/$j/start" 2>/dev/null) e=$(cat "$CLUSTER_HOME/jobs/$j/end" 2>/dev/null)
		[ -n "$s" ] && [ "$s" -le "$t" ] && { [ -z "$e" ] || [ "$e" -ge "$t" ]; } && n=$j
	done
	echo "$n"
}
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
		j=$(job_of "$d") job_name=
		[ -n "$j" ] && job_name=$(. "$CLUSTER_HOME/jobs/$j/info" && echo "$LOGGER_NAME:$FILE")
		echo "$(value user "$(owner_of "$d")")$(value group "$(group_of "$d")")$(value subgroup "")$(value job_name "$job_name")$(value job_id "$j")"
		echo "$(value creation_date "$(ctime_of "$d" '%Y-%m-%d')")$(value creation_time "$(ctime_of "$d" '%H:%M:%S')")"
		echo "$(value number_of_traces "$(attr "$d" traces 0)")$(value compression "$(attr "$d" compression none)")"
		echo "$(value sample_interval "$(attr "$d" sample_interval 0)")$(value record_length "$(attr "$d" record_length 0)")"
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
