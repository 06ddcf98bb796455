#!/usr/bin/env bash
# Builds the JCapi stand-in (jcapi.c) where GaiaNativeLoader looks for it with -Dgaia.jnilibpath=OUT_DIR:
# OUT_DIR/JCapi_<os.name>_<os.arch>.jnilib, os.name and os.arch as the JDK on the PATH (or $JAVA_HOME) reports them.
set -euo pipefail
out=${1:?usage: build.sh OUT_DIR}
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")}
props=$("$jdk/bin/java" -XshowSettings:properties -version 2>&1)
os=$(sed -n 's/^ *os\.name = \([^ ]*\).*/\1/p' <<<"$props")
arch=$(sed -n 's/^ *os\.arch = //p' <<<"$props")
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/JCapi_${os}_$arch.jnilib" "$(dirname "$0")/jcapi.c"
