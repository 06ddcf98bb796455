# Stand-in XPS tools (stubs/xps/bin): reading $XPSROOT/data/config.xps, the XPS site settings
# (xps*server, xps*base, ora*listener, xps*manager, db*type; $XPSROOT defaults to the folder
# above the tool), and running psql on the XPS database
# that the XPS stand-in (stubs/xps) loads. The manager's password is the settings file's
# xps*password (stored as the README's "Passwords in settings files" says), else PGPASSWORD or
# ~/.pgpass; a project account's comes from the manager's projects table.

xps_setting() {
	sed -n "s/^$1:[[:space:]]*//Ip" "$XPSROOT/data/config.xps" | tail -1
}

xps_init() {
	# XPSROOT: the environment's, else the folder above the tool (as called, then as resolved)
	if [ -z "$XPSROOT" ]; then
		for d in "$(dirname "$0")/.." "$(dirname "$(readlink -f "$0")")/.."; do
			[ -r "$d/data/config.xps" ] && { XPSROOT=$(cd "$d" && pwd); break; }
		done
	fi
	if [ -z "$XPSROOT" ] || [ ! -r "$XPSROOT/data/config.xps" ]; then
		echo "$(basename "$0"): XPSROOT is not set or has no data/config.xps" >&2
		exit 1
	fi
	XPS_HOST=$(xps_setting 'xps\*server')
	XPS_BASE=$(xps_setting 'xps\*base')
	XPS_PORT=$(xps_setting 'ora\*listener')
	XPS_MANAGER=$(xps_setting 'xps\*manager')
	XPS_MANAGER_PASSWORD=$(xps_password)
}

# xps*password: Base64 of the password's bytes, each XOR-ed with the key XPSPASSWD's byte at its position
xps_password() {
	local key=XPSPASSWD i=0 b k out=
	for b in $(xps_setting 'xps\*password' | base64 -d | od -An -v -tu1); do
		printf -v k %d "'${key:i++%${#key}:1}"
		printf -v b '\\%03o' $((b ^ k))
		out+=$b
	done
	printf %b "$out"
}

# psql as the manager: manager_sql SQL (values as psql variables: -v name=value before)
manager_psql() {
	PGPASSWORD=${XPS_MANAGER_PASSWORD:-$PGPASSWORD} psql -X -q -A -t -v ON_ERROR_STOP=1 -h "$XPS_HOST" -p "$XPS_PORT" -U "$XPS_MANAGER" -d "$XPS_BASE" "$@"
}

# the account and password of a project: project_account PROJECT -> "account|password"
project_account() {
	manager_psql -v p="$1" <<'SQL'
select xpsaccount || '|' || xpspassword from projects where project = :'p';
SQL
}

# psql as a project's account (after project_login PROJECT)
project_login() {
	acc=$(project_account "$1") || return 1
	if [ -z "$acc" ]; then
		echo "$(basename "$0"): no such XPS project: $1" >&2
		return 1
	fi
	XPS_ACCOUNT=${acc%%|*}
	XPS_ACCOUNT_PASSWORD=${acc#*|}
}
project_psql() {
	PGPASSWORD=$XPS_ACCOUNT_PASSWORD psql -X -q -A -t -v ON_ERROR_STOP=1 -h "$XPS_HOST" -p "$XPS_PORT" \
		-U "$XPS_ACCOUNT" -d "$XPS_BASE" "$@"
}
