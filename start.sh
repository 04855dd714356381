#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) as Android would, with the stand-in servers on
# this machine: prints the home screen's texts and saves the screenshot target/run/home.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:$(cat target/classpath.txt)"
mkdir -p target/run
java -cp "$cp" standin.server.YouTubeDataApiServer 0 > target/run/youtube.log 2>&1 & yt=$!
java -cp "$cp" standin.server.FcmSendServer 0 > target/run/fcm.log 2>&1 & fcm=$!
trap 'kill $yt $fcm 2>/dev/null || true' EXIT
address() {  # address <server name> <log>: the base URL the server prints once it listens
  for _ in $(seq 200); do
    a=$(sed -n "s/^$1 //p" "$2" | head -n1)
    [ -n "$a" ] && { echo "$a"; return; }
    sleep 0.1
  done
  echo "$1 did not start, see $2" >&2; return 1
}
youtube=$(address youtube-api target/run/youtube.log)
fcm_url=$(address fcm-send target/run/fcm.log)
rm -f target/run/home.txt target/run/home.png
mvn -B -q surefire:test -Dtest=RunApp -Dyoutube.api.url="$youtube" -Dfcm.api.url="$fcm_url"
echo "== home screen (screenshot: target/run/home.png)"
cat target/run/home.txt
