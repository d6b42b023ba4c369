#!/bin/sh
# Starts Debian's chromedriver for the example and the tests. As root, Chrome refuses to start
# without --no-sandbox, so chromedriver then runs as an unprivileged user. Chrome draws on the X
# server at DISPLAY, :99 when unset (Xvfb :99 -ac).
export DISPLAY="${DISPLAY:-:99}"
if [ "$(id -u)" = 0 ]; then
	home=/tmp/chromedriver-home
	mkdir -p "$home" && chown nobody "$home"
	exec setpriv --reuid=nobody --regid=nogroup --clear-groups env HOME="$home" /usr/bin/chromedriver "$@"
fi
exec /usr/bin/chromedriver "$@"
