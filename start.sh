#!/usr/bin/env bash
# Compiles the client, starts the stand-in server from stubs/ (if there is one) on 127.0.0.1 and
# opens main.GameMidlet in MicroEmulator's window (a display is needed: xvfb-run ./start.sh).
# PORT (default 14445) is the server's port; the client gets host and port as the application
# properties "server" and "port" (read by main.GameMidlet.serverHost()/serverPort()).
set -e
cd "$(dirname "$0")"

PORT="${PORT:-14445}"
HOST=127.0.0.1

mvn -q -DskipTests compile

CP_FILE=target/classpath.txt
mvn -q dependency:build-classpath -Dmdep.outputFile="$CP_FILE" >/dev/null
CP="$(cat "$CP_FILE")"

SERVER_PID=
if [ -f stubs/StubServer.java ]; then
    mkdir -p target/stubs
    javac -nowarn -d target/stubs stubs/*.java
    java -cp target/stubs StubServer "$PORT" &
    SERVER_PID=$!
    trap 'kill "$SERVER_PID" 2>/dev/null' EXIT
    sleep 1
else
    echo "stubs/StubServer.java not found: starting the client only" >&2
fi

JAD=target/game.jad
cat > "$JAD" <<EOF
MIDlet-Name: Game
MIDlet-Version: 1.0
MIDlet-Vendor: Game
MIDlet-1: Game, , main.GameMidlet
MicroEdition-Profile: MIDP-2.0
MicroEdition-Configuration: CLDC-1.1
server: $HOST
port: $PORT
EOF

java -Dserver="$HOST" -Dport="$PORT" -cp "target/classes:$CP" org.microemu.app.Main \
    --resizableDevice 320 480 main.GameMidlet --propertiesjad "$JAD"
