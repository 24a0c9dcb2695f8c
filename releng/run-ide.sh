#!/usr/bin/env bash
# Starts the Eclipse IDE that `mvn -f releng/pom.xml verify` materialised, with the plug-in installed.
#   releng/run-ide.sh WORKSPACE_DIR [more Eclipse arguments, e.g. -consoleLog, or -application ID ARGS...]
# JVM options: IDE_VM_ARGS (default below). Without a DISPLAY it runs under xvfb-run.
set -euo pipefail

if [ $# -lt 1 ]; then
  echo "usage: $0 WORKSPACE_DIR [eclipse arguments...]" >&2
  exit 2
fi
workspace=$1
shift

releng=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
case "$(uname -m)" in
  x86_64 | amd64) arch=x86_64 ;;
  aarch64 | arm64) arch=aarch64 ;;
  *) echo "unsupported architecture: $(uname -m)" >&2; exit 1 ;;
esac
ide=$releng/ide/target/products/com.galdafen.ejtp.ide/linux/gtk/$arch
launcher=$(ls "$ide"/plugins/org.eclipse.equinox.launcher_*.jar 2>/dev/null | head -n 1 || true)
if [ -z "$launcher" ]; then
  echo "no IDE in $ide: build it first with 'mvn -f releng/pom.xml verify'" >&2
  exit 1
fi

mkdir -p "$workspace"
workspace=$(cd "$workspace" && pwd)
# A fresh configuration area each run, seeded with the product's config.ini only
# (a registry cache left by an earlier run can break the next start).
configuration=$(mktemp -d "${TMPDIR:-/tmp}/ejtp-ide-configuration.XXXXXX")
trap 'rm -rf "$configuration"' EXIT
cp "$ide/configuration/config.ini" "$configuration/"

java=java
if [ -n "${JAVA_HOME:-}" ]; then java=$JAVA_HOME/bin/java; fi
read -r -a vm_args <<< "${IDE_VM_ARGS:--Xms256m -Xmx2g --add-modules=ALL-SYSTEM -Dosgi.requiredJavaVersion=17}"

# The workbench in the Java perspective, unless the arguments name another application.
application=(-application org.eclipse.ui.ide.workbench -perspective org.eclipse.jdt.ui.JavaPerspective)
if [ "${1:-}" = -application ]; then application=(); fi

command=("$java" "${vm_args[@]}" -jar "$launcher"
  -data "$workspace"
  -configuration "$configuration"
  "${application[@]}"
  "$@")

status=0
if [ -n "${DISPLAY:-}" ]; then
  "${command[@]}" || status=$?
else
  xvfb-run -a -s "-screen 0 1600x1000x24" "${command[@]}" || status=$?
fi
exit "$status"
