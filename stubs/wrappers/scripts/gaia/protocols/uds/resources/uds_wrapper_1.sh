#!/bin/bash
# Stand-in for the UDS wrapper script (found under -Dgaia.io.scriptsdir in protocols/uds/resources/):
# "uds_wrapper_1.sh COMMAND ARGS" on the datasets kept on this machine (see
# stubs/wrappers/bin/datasets-lib.sh, system folder "uds"; every data host is this machine). Attributes
# read: class (default horizon; the UDS classes: seismic, mapdata, filters, grid, horizon, velocity),
# subclass (default -), instances (default 1).
#   list_datasets HOST PROJECT          header, a "=======" line, then one line a dataset:
#       Tango::HOST:PROJECT:IDENT.VERSION INSTANCES CLASS SUBCLASS CREATOR DD-MMM-YY HH:MM:SS \
#       DD-MMM-YY HH:MM:SS SIZE KB     (creation, then modification date and time)
#   get_dataset_info IDENT.VERSION Tango::HOST:PROJECT   the dataset's line, as above
#   remove_dataset Tango::HOST:PROJECT:IDENT.VERSION
#   get_projects HOST                   header, a "=======" line, then one project a line
. "$(dirname "$(readlink -f "$0")")/../../../../../bin/datasets-lib.sh"
export LC_ALL=C
# the dataset's line: line HOST PROJECT DIR
line() {
	echo "Tango::$1:$2:$(ident_of "$3").$(version_of "$3") $(attr "$3" instances 1) $(attr "$3" class horizon)" \
		"$(attr "$3" subclass -) $(owner_of "$3") $(ctime_of "$3" '%d-%b-%y %H:%M:%S') $(mtime_of "$3" '%d-%b-%y %H:%M:%S')" \
		"$(size_kb "$3") KB"
}
header() { echo "$1"; echo "======================================================================"; }
# PROJECT/IDENT/VERSION of a store Tango::HOST:PROJECT[:IDENT.VERSION]: piv STORE
piv() {
	IFS=: read -r _ _ _ p iv <<< "$1"
	[ -n "$iv" ] && echo "$p/${iv%%.*}/${iv#*.}" || echo "$p"
}
sanity uds || exit 1
case "$1" in
list_datasets)
	header "Datasets of project $3 on data host $2"
	for d in $(datasets uds "$3"); do line "$2" "$3" "$d"; done ;;
get_dataset_info)
	IFS=: read -r _ _ host p _ <<< "$3"
	for d in $(datasets uds "$p/${2%%.*}/${2#*.}"); do line "$host" "$p" "$d"; done ;;
remove_dataset) remove uds "$(piv "$2")" ;;
get_projects)
	header "Projects on data host $2"
	for p in "$DATASETS_HOME"/uds/*/; do [ -d "$p" ] && basename "$p"; done ;;
*) echo "uds_wrapper_1.sh: unknown command $1" >&2; exit 2 ;;
esac
