# Stand-in for the cluster's logger (job controller) state, shared by rpipe, gdksub, lsub, lfdump
# and the job manager's LoggersHelper.sh: everything runs on this machine.
#
# State folder: $CLUSTER_HOME (default $HOME/.cluster)
#   entities        the logger's methods, groups and actors, one a line (made at first use):
#                     method;NAME;INFO        grp;NAME;INFO;ACTOR,ACTOR...
#                     act;NAME;INFO           admin;USER
#   seq             the last job number given
#   jobs/N/         one folder a job: info (shell variables), state (H W + T E), start, end (YYYYMMDDHHMMSS),
#                   pid, rc, message, listing (the job's output), parents (the jobs it runs after, one a line)

CLUSTER_HOME=${CLUSTER_HOME:-$HOME/.cluster}
CLUSTER_USER=${USER:-$(id -un)}

cluster_init() {
	mkdir -p "$CLUSTER_HOME/jobs" || return 1
	if [ ! -f "$CLUSTER_HOME/entities" ]; then
		host=$(hostname)
		{
			echo "method;exec;run the job file on an actor"
			echo "grp;local;actors of this machine;$host"
			echo "act;$host;this machine"
			echo "admin;$CLUSTER_USER"
		} > "$CLUSTER_HOME/entities"
	fi
}

# entity lines of one kind, without the kind: entities KIND
entities() {
	grep "^$1;" "$CLUSTER_HOME/entities" | cut -d';' -f2-
}

# the next job number (the seq file is locked while it is read and written)
next_job_number() {
	(
		flock 9
		n=$(cat "$CLUSTER_HOME/seq" 2>/dev/null || echo 0)
		n=$((n + 1))
		echo $n > "$CLUSTER_HOME/seq"
		echo $n
	) 9> "$CLUSTER_HOME/seq.lock"
}

now() {
	date +%Y%m%d%H%M%S
}

# reads a job's info into the shell: load_job N (0 when it does not exist)
load_job() {
	J=$CLUSTER_HOME/jobs/$1
	[ -f "$J/info" ] || return 1
	. "$J/info"
	STATE=$(cat "$J/state" 2>/dev/null)
	START=$(cat "$J/start" 2>/dev/null)
	END=$(cat "$J/end" 2>/dev/null)
	MESSAGE=$(cat "$J/message" 2>/dev/null)
	PRIO=$(cat "$J/prio" 2>/dev/null || echo 0)
	return 0
}

# the job numbers, oldest first
job_numbers() {
	ls "$CLUSTER_HOME/jobs" 2>/dev/null | grep -E '^[0-9]+$' | sort -n
}

# one line a job, as the job manager reads it:
# obj;job;S;user;charge;project;queue;level;rank;logger;file;message;method;scratch;host;priority;start;end
job_line() {
	load_job "$1" || return 1
	echo "$1;$1;$STATE;$JOB_USER;$CHARGE;$PROJECT;$GROUP;$LEVEL;0;$LOGGER_NAME;$FILE;$MESSAGE;$METHOD;$J;$ACTOR;$PRIO;$START;$END"
}

# submits a job file: submit_job FILE METHOD GROUP ACTOR LEVEL PRIO PROJECT [hold]
# prints the job number; the job runs in the background in the folder of its file, or is held (H)
# until start_job
submit_job() {
	file=$1 method=$2 group=$3 actor=$4 level=$5 prio=$6 project=$7
	n=$(next_job_number) || return 1
	J=$CLUSTER_HOME/jobs/$n
	mkdir -p "$J"
	{
		printf 'FILE=%q\n' "$file"
		printf 'METHOD=%q\nGROUP=%q\nACTOR=%q\nLEVEL=%q\n' "$method" "$group" "$actor" "$level"
		printf 'PROJECT=%q\nJOB_USER=%q\nCHARGE=%q\nLOGGER_NAME=%q\n' "$project" "$CLUSTER_USER" "${CHARGE:--}" "${LOGGER:-$(hostname)}"
	} > "$J/info"
	echo "$prio" > "$J/prio"
	if [ "$8" = hold ]; then
		echo H > "$J/state"
		echo "held" > "$J/message"
	else
		start_job "$n"
	fi
	echo "$n"
}

# starts a recorded job: start_job N. It waits (W) until its parents have ended (T), aborts when one
# of them did not end well, then runs
start_job() {
	load_job "$1" || return 1
	echo W > "$J/state"
	echo "submitted to $GROUP/$ACTOR" > "$J/message"
	# the job's own process: runs the file (as a program when executable, else with sh), then
	# records how it ended; all its streams go to the listing so that the caller does not wait
	setsid nohup bash -c '
		J=$1 file=$2 prio=$3
		echo $$ > "$J/pid"
		for p in $(cat "$J/parents" 2>/dev/null); do
			P=${J%/*}/$p
			while [ "$(cat "$P/state" 2>/dev/null)" != T ]; do
				case "$(cat "$P/state" 2>/dev/null)" in
				H|W|+) echo "waiting for job $p" > "$J/message"; sleep 1 ;;
				*) echo E > "$J/state"; echo "parent job $p did not end" > "$J/message"; exit 1 ;;
				esac
			done
		done
		cd "$(dirname "$file")" || { echo E > "$J/state"; echo "no folder" > "$J/message"; exit 1; }
		date +%Y%m%d%H%M%S > "$J/start"
		echo + > "$J/state"
		echo "running" > "$J/message"
		if [ -x "$file" ]; then nice -n "$prio" "$file"; else nice -n "$prio" sh "$file"; fi
		rc=$?
		echo $rc > "$J/rc"
		date +%Y%m%d%H%M%S > "$J/end"
		if [ $rc -eq 0 ]; then echo T > "$J/state"; echo "ended" > "$J/message";
		else echo E > "$J/state"; echo "aborted, exit $rc" > "$J/message"; fi
	' job "$J" "$FILE" "$PRIO" < /dev/null > "$J/listing" 2>&1 &
}

# the two lines that end every answer of the logger
rreq_status() {
	echo "RREQ: Local pipe complete"
	echo "RREQ: exit status $1"
}
