#!/bin/bash
# Stand-in for the job manager's helper script, $APPLIDISTRIB/scripts/gaia/jobmanager/LoggersHelper.sh:
#   LoggersHelper.sh LOCAL_LOGGER REMOTE_LOGGER|- SITE|- COMMAND ARGS...
# It answers from the state folder of the cluster stand-in (stubs/cluster, $CLUSTER_HOME), where
# gdksub records the jobs it runs on this machine. This machine is the local logger; the remote
# logger holds no jobs of its own.
here=$(dirname "$(readlink -f "$0")")
for lib in "${CLUSTER_STUBS:-}/cluster-lib.sh" "$(dirname "$(readlink -f "$(command -v rpipe)" 2>/dev/null)")/cluster-lib.sh" \
		"$here/../../../../cluster/cluster-lib.sh"; do
	[ -f "$lib" ] && break
done
. "$lib" || exit 1
cluster_init

if [ $# -lt 4 ]; then
	echo "usage: LoggersHelper.sh LOGGER REMOTE_LOGGER SITE COMMAND [ARGS...]" >&2
	exit 2
fi
shift 3
command=$1
shift

# the jobs, one line each, of all projects or of one: jobs [PROJECT]
jobs_of() {
	for n in $(job_numbers); do
		load_job $n || continue
		[ -n "$1" ] && [ "$1" != "$PROJECT" ] && continue
		job_line $n
	done
}

# a job's status line for the planner: NUMBER;PROJECT;STATE;Mon DD HH:MM:SS;FILE;MESSAGE
planner_line() {
	load_job "$1" || return 1
	[ -n "$2" ] && [ "$2" != "$PROJECT" ] && return 1
	when=$(date -r "$J/info" +'%b %e %H:%M:%S')
	echo "$1;$PROJECT;$STATE;$when;$FILE;$MESSAGE"
}

case "$command" in
get_l_jobs) jobs_of ;;
get_l_jobs_proj) jobs_of "$1" ;;
get_r_jobs|get_r_jobs_proj) ;;
get_job_info)
	if [ $# -eq 1 ]; then
		# the details of a job for the job manager's view
		load_job "$1" || { echo "job $1: no such job"; exit 1; }
		echo "Job: $1"
		echo "File: $FILE"
		echo "Project: $PROJECT"
		echo "User: $JOB_USER"
		echo "Method: $METHOD"
		echo "Group: $GROUP"
		echo "Actor: $ACTOR"
		echo "Level: $LEVEL"
		echo "Priority: $PRIO"
		echo "Status: $STATE"
		echo "Start: $START"
		echo "End: $END"
		echo "Message: $MESSAGE"
		echo
		echo "Listing:"
		tail -n 50 "$J/listing" 2>/dev/null
	elif [ "$2" = -1 ]; then
		planner_line "$3" "$1"
	else
		planner_line "$2" "$1"
	fi ;;
decode_job_info)
	# status, job and original job of a planner status line
	IFS=';' read -r n project state when file message <<< "$1"
	case "$state" in
	+|W|X|H|'|') st=ALIVE_PLANNER_ST ;;
	*) st=DEAD_PLANNER_ST ;;
	esac
	rmt=$(echo "$message" | sed -n 's/.*rmt jn=\([0-9]*\).*/\1/p')
	[ -n "$rmt" ] && st=REMOTE_PLANNER_ST
	echo "status:$st"
	echo "job:$n"
	echo "remote job:${rmt:--}" ;;
renice_l_job)
	load_job "$1" || { echo "job $1: no such job"; exit 1; }
	echo "$2" > "$J/prio"
	[ "$STATE" = + ] && renice -n "$2" -g "$(cat "$J/pid")" > /dev/null 2>&1
	echo "job $1: priority $2" ;;
remove_l_job)
	load_job "$1" || { echo "job $1: no such job"; exit 1; }
	case "$STATE" in +|W) kill -- -"$(cat "$J/pid")" 2>/dev/null ;; esac
	rm -rf "$J"
	echo "job $1 removed" ;;
get_l_job_parents)
	# the jobs a job runs after, one number a line (the dependency editor)
	load_job "$1" || { echo "job $1: no such job"; exit 1; }
	cat "$J/parents" 2>/dev/null ;;
set_l_job_parents)
	# the jobs a job runs after (none: no more); they must be jobs of the logger other than itself
	load_job "$1" || { echo "job $1: no such job"; exit 1; }
	child=$1
	shift
	for p in "$@"; do
		[ "$p" != "$child" ] && [ -f "$CLUSTER_HOME/jobs/$p/info" ] || { echo "job $child: no parent job $p" >&2; exit 1; }
	done
	if [ $# -eq 0 ]; then
		rm -f "$J/parents"
		echo "job $child: no parents"
	else
		printf '%s\n' "$@" > "$J/parents"
		echo "job $child: parents $*"
	fi ;;
release_l_job)
	# a held job starts: it waits for its parents, then runs
	load_job "$1" || { echo "job $1: no such job"; exit 1; }
	[ "$STATE" = H ] || { echo "job $1 is not held (state $STATE)" >&2; exit 1; }
	start_job "$1"
	echo "job $1 released" ;;
get_file|get_r_file)
	# a file of an actor, all of which are this machine
	if [ -r "$2" ]; then
		cat "$2"
		[ "$command" = get_file ] && echo "RREQ: Local pipe complete" || echo "RREQ: Remote pipe complete"
	else
		echo "RREQ: cannot read $2 on $1"
	fi ;;
exec_on_actor|exec_on_r_actor) sh -c "$2" 2>&1 ;;
exec_on_logger|exec_on_r_logger) sh -c "$1" 2>&1 ;;
*) echo "LoggersHelper.sh: unknown command $command" >&2; exit 2 ;;
esac
