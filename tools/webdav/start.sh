#!/bin/sh
# Starts the WebDAV server that the tests use: Debian's apache2 (installed when missing) with
# mod_dav, on http://127.0.0.1:8069/dav/, user "brown", password "webdav123", with its folder,
# pid and log under target/webdav/. Does nothing when it is already up.
set -eu
cd "$(dirname "$0")/../.."
PORT=8069
USER_NAME=brown
PASSWORD=webdav123
STATE="$(pwd)/target/webdav"
DATA="$STATE"

if ! command -v apache2 >/dev/null 2>&1 || [ ! -f /usr/lib/apache2/modules/mod_dav_fs.so ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq apache2 >/dev/null
fi

up() {
    [ "$(curl -s -o /dev/null -w '%{http_code}' -u "$USER_NAME:$PASSWORD" -X PROPFIND -H 'Depth: 0' \
        "http://127.0.0.1:$PORT/dav/" || true)" = 207 ]
}
if up; then
    echo "WebDAV server already up on http://127.0.0.1:$PORT/dav/"
    exit 0
fi

mkdir -p "$STATE"
if [ "$(id -u)" = 0 ]; then
    # Started by root, apache2 serves as www-data, which must reach the served folder, the lock
    # database and the password file; a checkout in a private folder keeps them in /tmp instead.
    RUN_USER=www-data
    RUN_GROUP=www-data
    if ! runuser -u www-data -- test -x "$STATE"; then
        DATA=/tmp/mpvl-webdav
    fi
else
    RUN_USER="$(id -un)"
    RUN_GROUP="$(id -gn)"
fi
mkdir -p "$DATA/dav" "$DATA/lock"
htpasswd -bc "$DATA/htpasswd" "$USER_NAME" "$PASSWORD" 2>/dev/null
if [ "$(id -u)" = 0 ]; then
    chown -R www-data:www-data "$DATA/dav" "$DATA/lock" "$DATA/htpasswd"
fi
if [ -f "$STATE/apache2.pid" ] && kill -0 "$(cat "$STATE/apache2.pid")" 2>/dev/null; then
    kill "$(cat "$STATE/apache2.pid")"
    sleep 1
fi
WEBDAV_STATE="$STATE" WEBDAV_DATA="$DATA" WEBDAV_PORT="$PORT" WEBDAV_RUN_USER="$RUN_USER" \
    WEBDAV_RUN_GROUP="$RUN_GROUP" apache2 -f "$(pwd)/tools/webdav/apache2.conf" -k start
for i in 1 2 3 4 5 6 7 8 9 10; do
    if up; then
        echo "WebDAV server up on http://127.0.0.1:$PORT/dav/ (folder: $DATA/dav, log: $STATE/error.log)"
        exit 0
    fi
    sleep 1
done
echo "WebDAV server did not come up; see $STATE/error.log" >&2
exit 1
