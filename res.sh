#!/bin/sh
# Run by maven-antrun-plugin from the project dir, before kotlinc:
# AAR classes -> target/classes; aapt over app + AAR res -> R.java (compiled) + target/app.ap_.
set -e
cd target
mkdir -p r
S= P=
for a in aar/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
sed -i 's/<id name=/<item type="id" name=/' aar/*/res/values/*.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J r -F app.ap_
javac -d classes $(find r -name R.java)
