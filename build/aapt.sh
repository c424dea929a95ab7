#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aar on the class paths and makes R and the resource
# table with Debian's aapt, from src/main/res and the libraries' res. $JETIFIER is the class path of
# the jetifier (the pom hands it on).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; un=$t/aar-unpacked; fixed=$t/aar-res
rm -rf "$fixed"; mkdir -p "$un" "$fixed/ids/values" $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res); packages=()
for aar in $t/aar/test/*.aar; do
  name=$(basename "$aar" .aar); dir=$un/$name
  # uCrop is built on the old support library: rewritten to androidx, as an Android build's jetifier
  # does, into a file of its own, so that a second build finds it and leaves the copied AAR alone.
  case "$name" in ucrop-*)
    [ -f $t/aar-jetified/$name.aar ] || { mkdir -p $t/aar-jetified
      java -cp "$JETIFIER" build/Jetify.java "$aar" $t/aar-jetified/$name.aar; }
    aar=$t/aar-jetified/$name.aar;;
  esac
  [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
  if [ -f $t/aar/main/$name.aar ]; then out=$t/classes; else out=$t/test-classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $out; done
  [ "$out" = $t/classes ] || continue
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then packages+=("$package"); fi
  [ -s "$dir/R.txt" ] && awk '$2 == "id" {print $3}' "$dir/R.txt" >> $t/aar-ids.txt
  if [ -d "$dir/res" ]; then
    cp -r "$dir/res" "$fixed/$name"
    find "$fixed/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    res+=(-S "$fixed/$name")
  fi
done
{ echo '<resources>'; sort -u $t/aar-ids.txt | sed 's#.*#<item type="id" name="&"/>#'; echo '</resources>'; } > "$fixed/ids/values/ids.xml"
rm -f $t/aar-ids.txt
res+=(-S "$fixed/ids")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.apk
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=iso.gallery
PROPS
