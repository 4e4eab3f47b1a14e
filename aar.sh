# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies put every AAR (test
# scope too) in target/aar/. Puts the AARs' classes into target/classes, packages app + AAR resources
# into target/res.apk for Robolectric (binary resources) and generates + compiles the R classes.
set -e
cd target
set --; pk=
for a in aar/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d
  # aapt v1 knows no <id> tag, nor a format on a redeclared android: attr
  [ -f $d/res/values/values.xml ] && sed -i 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' $d/res/values/values.xml
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d classes; done
  [ -d $d/res ] && set -- "$@" -S $d/res
  pk=$pk:$(grep -o ' package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
mkdir -p gen ids/values test-classes/com/android/tools
# aapt v1 cannot resolve @id/x used before @+id/x in the same file: declare every library id up front
{ echo '<resources>'; grep -rhoE '@\+id/\w+' aar/*/res | sort -u | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|'; echo '</resources>'; } > ids/values/ids.xml
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res -S ids "$@" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pk#:} -m -J gen -F res.apk
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$(cd ..; pwd)/src/main/AndroidManifest.xml" "$(pwd)/res.apk" > test-classes/com/android/tools/test_config.properties
