#!/usr/bin/env bash
# Starts a CraftBukkit 1.8.8 server in server/ with one part of Tent: ./start-server.sh 001_Tent|002_Tent|003_Tent
# Build first with `mvn -B verify`. The first start stops until you set eula=true in server/eula.txt.
set -e
cd "$(dirname "$0")"
part=${1:?usage: ./start-server.sh 001_Tent|002_Tent|003_Tent}
[ -f "$part/target/Tent.jar" ] || { echo "$part/target/Tent.jar is missing: run mvn -B verify first" >&2; exit 1; }
mkdir -p server/plugins
mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
	-Dartifact=com.github.azbh111:craftbukkit-1.8.8:R -DoutputDirectory=server
rm -f server/plugins/*.jar
cp "$part/target/Tent.jar" server/plugins/
cd server
exec java -cp craftbukkit-1.8.8-R.jar org.bukkit.craftbukkit.Main nogui
