#!/bin/bash
# In-build step (exec-maven-plugin, initialize phase): unpack every AAR of the resolved graph,
# put its classes on the class path (target/classes), and run Debian aapt on app + library res.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target; AAR=$T/aar; GEN=$T/generated-sources/r
CL=$T/aar-classes; LIBJAR=.aar/android-libs.jar
rm -rf $AAR $GEN $CL; mkdir -p $AAR $GEN $CL .aar $T/test-classes/com/android/tools
# deps.txt lines: "   g:a:type:version:scope:/abs/path" (dependency:list -DoutputAbsoluteArtifactFilename)
declare -A best
while IFS=: read -r g a t v s f; do
  f=${f%% *}; aar=""
  [[ $t == aar ]] && aar=$f
  [[ $t == jar && -f ${f%.jar}.aar ]] && aar=${f%.jar}.aar     # jar variant installed by install-aar-jars.sh
  [[ -z $aar ]] && continue
  k=$g:$a; old=${best[$k]:-}
  if [[ -z $old ]] || [[ $(printf '%s\n%s\n' "${old%%|*}" "$v" | sort -V | tail -1) == "$v" ]]; then best[$k]="$v|$aar"; fi
done < <(sed 's/^ *//' $T/deps.txt | grep -E '^[^ ]+:[^ ]+:(aar|jar):')
RES=(); PKGS=()
for k in "${!best[@]}"; do
  aar=${best[$k]#*|}; d=$AAR/${k//:/_}; mkdir -p $d; unzip -q -o "$aar" -d $d
  [[ -f $d/classes.jar ]] && unzip -q -o $d/classes.jar -d $CL -x 'META-INF/*' 2>/dev/null || true
  for l in $d/libs/*.jar; do [[ -f $l ]] && unzip -q -o $l -d $CL -x 'META-INF/*' 2>/dev/null || true; done
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  [[ -d $d/res && -n $(ls -A $d/res) ]] && { RES+=(-S $d/res); PKGS+=($p); }
done
rm -f $CL/module-info.class; (cd $CL && jar cf ../android-libs.jar .) && cp $T/android-libs.jar $LIBJAR
python3 src/build/aapt1-fix-res.py $AAR/*/res
[[ -d $AAR/_aapt1fix/res ]] && RES+=(-S $AAR/_aapt1fix/res)
EXTRA=$(IFS=:; echo "com.renrimex.dbrteak:${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $GEN --custom-package daoshu.com.jishi --extra-packages "$EXTRA" \
  -F $T/resources.ap_ ${AAPT_EXTRA:-}
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
P
echo "prepare-android: ${#best[@]} AARs, R for: daoshu.com.jishi:$EXTRA"
