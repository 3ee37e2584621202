#!/usr/bin/env bash
# Build step that Maven runs in process-resources: puts the classes of the AAR dependencies on the
# class paths (support library for the app, androidx.test monitor for the tests), packages the
# manifest, res/ and assets/ with aapt into target/resources.ap_ (which Robolectric loads), and
# checks that aapt's ids agree with src R.java for every shipped name.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/gen $t/aar/x
for kind in main test; do
  dest=$t/classes
  [ $kind = test ] && dest=$t/test-classes
  for aar in $t/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    unzip -qo "$aar" classes.jar -d $t/aar/x 2>/dev/null || continue
    unzip -qo $t/aar/x/classes.jar -d $dest
    rm -f $t/aar/x/classes.jar
  done
done
aapt package -f -M AndroidManifest.xml -S res -A assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/gen
ids() { awk '/static final class/ {c=$5} /int [A-Za-z_0-9]+=0x/ {sub(/;.*/, ""); print c "." $NF}' "$1" | sort; }
missing=$(comm -23 <(ids $t/gen/R.java) <(ids src/main/java/com/ixvano/vaughanmills/R.java))
if [ -n "$missing" ]; then
  echo "aapt's ids differ from src R.java (pin them in res/values/public.xml):" >&2
  echo "$missing" >&2
  exit 1
fi
