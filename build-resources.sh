#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that dependency:copy-dependencies put in target/aars,
# puts their classes into target/classes, runs aapt over the app's and the libraries' resources to make
# R classes and target/resources.ap_, and writes the config through which Robolectric finds them.
set -euo pipefail
framework="$1"
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/test-aar-* $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=() packages=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d $t/aar/$name
  [ -f $t/aar/$name/classes.jar ] && unzip -qo $t/aar/$name/classes.jar -d $t/classes
  # aapt 1 rejects <id> tags in lifecycle-* and savedstate values and constraintlayout's duplicate attributes;
  # material's layouts need constraintlayout. Their classes are used, their resources are not.
  case $name in constraintlayout|material) continue;; esac
  if [ -s $t/aar/$name/R.txt ]; then
    # Their two ids are declared in the app's ids.xml.
    case $name in lifecycle-*|savedstate) ;; *) [ -d $t/aar/$name/res ] && res+=(-S $t/aar/$name/res);; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar/$name/AndroidManifest.xml | head -1)
    # androidx.lifecycle.runtime.R is committed in src/main/java.
    [ "$pkg" != androidx.lifecycle.runtime ] && packages+=("$pkg")
  fi
done
# Test-only AARs (androidx.test): their classes go to the test classpath.
for aar in $t/test-aars/*.aar; do
  unzip -qo "$aar" classes.jar -d $t/test-aar-$(basename "$aar" .aar)
  unzip -qo $t/test-aar-$(basename "$aar" .aar)/classes.jar -d $t/test-classes
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$framework" \
  -F $t/resources.ap_ ${extra:+--extra-packages $extra}
assets=""
[ -d src/main/assets ] && assets="android_merged_assets=$PWD/src/main/assets"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=games.outgo
$assets
PROPS
