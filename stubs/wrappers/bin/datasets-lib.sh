# Stand-in for the data systems (DDAM, WZ, SDS, UDS) that the wrapper scripts and the sds commands
# reach: the datasets are folders on this machine, whatever the site's logger or data host,
#   $DATASETS_HOME/SYSTEM/PROJECT/IDENT/VERSION/        (DATASETS_HOME default: $HOME/.datasets)
# whose files are the data; an optional file "attributes" in it holds key=value lines:
#   type, domain (DDAM), sample_interval, record_length, traces, compression, block_size,
#   key_y, key_x, key_a, key_b (NAME,MIN,INC,COUNT), attribute (NAME,TYPE,MIN,MAX, one line each),
#   table and records (DDAM: the XPS table of a QC item and its length), class, subclass, instances (UDS).
# Size (of the data files), owner, group and dates are those of the folder and its files.

DATASETS_HOME=${DATASETS_HOME:-$HOME/.datasets}

# attribute value: attr DIR KEY DEFAULT
attr() {
	v=$(sed -n "s/^$2=//p" "$1/attributes" 2>/dev/null | head -1)
	echo "${v:-$3}"
}

# the dataset folders of a PIV spec PROJECT[/IDENT|*[/VERSION]] (a "+..." suffix is dropped):
# datasets SYSTEM PIV
datasets() {
	piv=${2%%+*}
	IFS=/ read -r p i v <<< "$piv"
	[ -n "$p" ] || return 0
	for d in "$DATASETS_HOME/$1/$p"/${i:-*}/${v:-*}; do
		[ -d "$d" ] && echo "$d"
	done
}

ident_of() { basename "$(dirname "$1")"; }
version_of() { basename "$1"; }
# size of a dataset's data files in KiB (rounded up)
size_kb() { find "$1" -type f ! -name attributes -printf '%s\n' | awk '{ s += $1 } END { print int((s + 1023) / 1024) }'; }
owner_of() { stat -c %U "$1"; }
group_of() { stat -c %G "$1"; }
# modification (newest file) and creation (folder) times: FORMAT, e.g. "%Y-%m-%d;%H:%M"
mtime_of() { date -d "@$(find "$1" -printf '%T@\n' | sort -n | tail -1 | cut -d. -f1)" +"$2"; }
ctime_of() {
	t=$(stat -c %W "$1"); [ "$t" -gt 0 ] 2>/dev/null || t=$(stat -c %Y "$1")
	date -d "@$t" +"$2"
}

# removes the datasets of a PIV spec, and the idents left empty: remove SYSTEM PIV
remove() {
	found=0
	for d in $(datasets "$1" "$2"); do
		rm -rf "$d" && found=1
		rmdir "$(dirname "$d")" 2>/dev/null
	done
	[ $found = 1 ] || { echo "no dataset $2" >&2; return 1; }
}

sanity() {
	mkdir -p "$DATASETS_HOME/$1" 2> /dev/null || { echo "cannot use $DATASETS_HOME/$1" >&2; return 1; }
}

xml_escape() { sed -e 's/&/\&amp;/g' -e 's/</\&lt;/g' -e 's/>/\&gt;/g' -e 's/"/\&quot;/g'; }
