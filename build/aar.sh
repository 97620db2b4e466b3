#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unpacks the AARs that maven-dependency-plugin copied
# into target/aars (all scopes) and target/aars-main (compile and runtime): their classes go to
# target/classes, or target/test-classes for the tests' own, and aapt makes R for the app and for
# each AAR's package, with target/resources.ap_ for Robolectric.
set -euo pipefail
framework=$1
res=()
packages=()
mkdir -p target/classes target/test-classes target/generated-sources/r
for aar in target/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir=target/aar/$name
	rm -rf "$dir"
	mkdir -p "$dir"
	unzip -qo "$aar" -d "$dir"
	classes=target/test-classes
	if [ -f "target/aars-main/$name.aar" ]; then
		classes=target/classes
	fi
	if [ -f "$dir/classes.jar" ]; then
		unzip -qo "$dir/classes.jar" -d "$classes"
	fi
	if [ -d "$dir/res" ]; then
		res+=(-S "$dir/res")
	fi
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I "$framework" -J target/generated-sources/r \
	--extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
