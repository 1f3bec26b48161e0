#!/bin/bash
# For every g:a:jar:v that Maven cannot resolve (library POMs that reference AARs without <type>aar</type>),
# fetch g:a:v:aar and install its classes.jar as g:a:v:jar in the local repo. Repeat until resolution passes.
set -u
cd "$(dirname "$0")/../.."
REPO=${REPO:-$HOME/.m2/repository}
# the system-scope jar of merged AAR classes must exist before Maven starts; prepare-android.sh fills it
[ -f .aar/android-libs.jar ] || { mkdir -p .aar/e && jar cf .aar/android-libs.jar -C .aar/e . && rmdir .aar/e; }
for round in 1 2 3 4 5; do
  out=$(mvn -B -q dependency:resolve 2>&1)
  missing=$(echo "$out" | grep 'could not be resolved' | grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:jar:[A-Za-z0-9_.-]+' | sort -u | grep -v '^app:')
  [ -z "$missing" ] && { echo "resolved after round $round"; exit 0; }
  for m in $missing; do
    IFS=: read g a t v <<<"$m"
    mvn -B -q dependency:get -Dartifact=$g:$a:$v:aar -Dtransitive=false >/dev/null || { echo "no aar for $m"; continue; }
    aar=$REPO/${g//.//}/$a/$v/$a-$v.aar
    tmp=$(mktemp -d); (cd $tmp && unzip -q -o "$aar" classes.jar 2>/dev/null) || (cd $tmp && mkdir e && jar cf classes.jar -C e .)
    mvn -B -q install:install-file -Dfile=$tmp/classes.jar -DgroupId=$g -DartifactId=$a -Dversion=$v -Dpackaging=jar -DgeneratePom=false >/dev/null && echo "installed $m"
    rm -rf $tmp
  done
done
echo "still unresolved"; echo "$out" | grep ERROR | head -3; exit 1
