#!/usr/bin/env bash
# Builds the plug-in and starts it in the Eclipse IDE workbench: "run.sh start" with the example
# bundle, "run.sh test" with the test fragment, whose application runs the tests inside the
# workbench and closes it. Without a DISPLAY, the workbench gets an Xvfb of its own.
set -euo pipefail
cd "$(dirname "$0")"
mode=${1:-start}
T=$PWD/target
P=$T/plugins
rm -rf $T/deps $P $T/wrap $T/config $T/workspace-test
mvn -B -q package
mkdir -p $P $T/wrap $T/test-classes

# Wraps plain jars as one bundle that exports all their packages.
wrap() {
	local name=$1 version=$2 dir=$T/wrap/$1
	shift 2
	mkdir -p $dir
	for jar in "$@"; do (cd $dir && jar xf $jar) && rm $jar; done
	rm -f $dir/META-INF/MANIFEST.MF
	local packages=$(cd $dir && find . -name '*.class' | sed 's|^\./||; s|/[^/]*$||' | sort -u | tr / . | sed "s/\$/;version=$version/" | paste -sd,)
	{
		printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\nDynamicImport-Package: *\n' $name $version
		echo "Export-Package: $packages" | fold -w 70 | sed '2,$s/^/ /'
	} > $dir.mf
	jar cfm $P/$name.jar $dir.mf -C $dir .
}
D=$T/deps
mv $D/junit-*.jar $D/hamcrest-*.jar $T/test-classes/
wrap org.w3c.css.sac 1.3.0 $D/xml-apis-ext-*.jar
wrap org.apache.commons.jxpath 1.3.0 $D/commons-jxpath-*.jar
wrap org.apache.batik.css 1.17.0 $D/batik-*.jar $D/xmlgraphics-commons-*.jar $D/commons-logging-*.jar
mv $D/*.jar $P/
mv $P/org.eclipse.osgi-3*.jar $T/
cp $T/com.freescale.lorridor.ui.registers-*.jar $P/

if [ "$mode" = test ]; then
	(cd $T/test-classes && jar cfm $P/tests.jar META-INF/MANIFEST.MF .)
	application=com.freescale.lorridor.ui.registers.tests
else
	javac -d $T/example -cp "$P/*:$T/*" example/src/com/lorridor/example/*.java
	jar cfm $P/example.jar example/META-INF/MANIFEST.MF -C $T/example . -C example plugin.xml
	application=org.eclipse.ui.ide.workbench
fi

bundles=$(for jar in $P/*.jar; do
	case $jar in
	*/org.apache.felix.scr-*|*/org.eclipse.equinox.common-*|*/org.eclipse.equinox.event-*) echo "reference:file:$jar@2:start" ;;
	*/org.eclipse.core.runtime-*) echo "reference:file:$jar@start" ;;
	*) echo "reference:file:$jar" ;;
	esac
done | paste -sd,)
mkdir -p $T/config
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.ignoreApp=false\n' "$bundles" > $T/config/config.ini

if [ -z "${DISPLAY:-}" ]; then
	n=77
	while [ -e /tmp/.X$n-lock ]; do n=$((n + 1)); done
	Xvfb :$n -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
	xvfb=$!
	trap 'kill $xvfb' EXIT
	export DISPLAY=:$n
	sleep 1
fi
timeout ${TIMEOUT:-600} java -cp $T/org.eclipse.osgi-3*.jar org.eclipse.core.runtime.adaptor.EclipseStarter \
	-configuration $T/config -data $T/workspace-$mode -application $application -consoleLog
