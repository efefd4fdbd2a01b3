#!/bin/sh
# Starts the game as its users see it: builds the MIDlet, starts the stand-in game server
# (stubs/gameserver) on 127.0.0.1:5569, runs the MIDlet in the MicroEmulator window as a 208x208
# Nokia S40-like device (src/main/resources/dev/device.xml) and stops the server when the window
# closes. Without a desktop (no DISPLAY) the window opens under Xvfb. Arguments go to the server,
# for example --seed 7 for a repeatable deal.
set -e
cd "$(dirname "$0")"
if [ -z "$DISPLAY" ] && ! command -v xvfb-run >/dev/null; then
    apt-get install -y xvfb xauth || (apt-get update && apt-get install -y xvfb xauth)
fi
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp target/classes gameserver.StandInServer "$@" &
SERVER=$!
trap 'kill $SERVER' EXIT INT TERM
RUN=""
[ -z "$DISPLAY" ] && RUN="xvfb-run -a"
$RUN java -Djdk.net.hosts.file=src/main/resources/dev/hosts -cp "target/classes:$(cat target/classpath.txt)" \
    org.microemu.app.Main --device dev/device.xml --propertiesjad src/main/descriptor/MANIFEST.MF \
    game.antilord.nokia208x208.Main
