#!/usr/bin/env bash
# Stand-in for the chat servers of GTalk (talk.google.com, service gmail.com, PLAIN login) and
# Facebook (chat.facebook.com, DIGEST-MD5 login only), which can't be had here: Debian's prosody
# with Cyrus SASL on 127.0.0.1:5222, with stubs/hosts pointing both names at this machine.
# Accounts: shop@gmail.com / shoppass and server@gmail.com / serverpass on gmail.com;
# shopfb / shopfbpass and serverfb / serverfbpass on chat.facebook.com, friends with each other in
# their rosters as "Recharge Server" and "Recharge Shop".
#
# Usage: stubs/xmpp.sh install | start | stop      (state in /tmp/ralvonix-xmpp-standin, as root)
set -euo pipefail
dir=/tmp/ralvonix-xmpp-standin
packages="prosody prosody-modules lua-cyrussasl libsasl2-modules sasl2-bin"

stop() {
  if [ -f "$dir/prosody.pid" ]; then
    kill "$(cat "$dir/prosody.pid")" 2>/dev/null || true
    for _ in $(seq 50); do [ -f "$dir/prosody.pid" ] && kill -0 "$(cat "$dir/prosody.pid")" 2>/dev/null || break; sleep 0.1; done
    rm -f "$dir/prosody.pid"
  fi
}

user() { # domain name password
  printf %s "$3" | saslpasswd2 -f "$dir/sasldb2" -a prosody -u "$1" -p -c "$2"
}

friend() { # user friend-jid friend-name
  mkdir -p "$dir/data/chat%2efacebook%2ecom/roster"
  cat > "$dir/data/chat%2efacebook%2ecom/roster/$1.dat" <<LUA
return {
	[false] = { version = 1; pending = {}; };
	["$2"] = { subscription = "both"; name = "$3"; groups = { ["Friends"] = true; }; };
};
LUA
}

case "${1:-}" in
install)
  missing=""
  for p in $packages; do
    dpkg-query -W -f='${Status}' "$p" 2>/dev/null | grep -q "install ok installed" || missing="$missing $p"
  done
  if [ -n "$missing" ]; then
    apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends $missing
  fi
  ;;
start)
  stop
  rm -rf "$dir" && mkdir -p "$dir/data"
  cat > "$dir/prosody.cfg.lua" <<LUA
pidfile = "$dir/prosody.pid"
data_path = "$dir/data"
log = { info = "$dir/prosody.log" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco", "ping" }
modules_disabled = { "s2s", "tls", "offline" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "cyrus"
VirtualHost "gmail.com"
	cyrus_server_fqdn = "gmail.com"
	disable_sasl_mechanisms = { "DIGEST-MD5" }
VirtualHost "chat.facebook.com"
	cyrus_server_fqdn = "chat.facebook.com"
	disable_sasl_mechanisms = { "PLAIN" }
LUA
  cat > "$dir/prosody.conf" <<CONF
pwcheck_method: auxprop
auxprop_plugin: sasldb
sasldb_path: $dir/sasldb2
mech_list: DIGEST-MD5 PLAIN
CONF
  user gmail.com shop shoppass
  user gmail.com server serverpass
  user chat.facebook.com shopfb shopfbpass
  user chat.facebook.com serverfb serverfbpass
  friend shopfb serverfb@chat.facebook.com "Recharge Server"
  friend serverfb shopfb@chat.facebook.com "Recharge Shop"
  chown -R prosody:prosody "$dir"
  runuser -u prosody -- env SASL_CONF_PATH="$dir" prosody -F --config "$dir/prosody.cfg.lua" \
    > "$dir/console.log" 2>&1 < /dev/null &
  for _ in $(seq 100); do
    if [ -f "$dir/prosody.pid" ] && (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then exit 0; fi
    sleep 0.1
  done
  echo "prosody did not start; see $dir" >&2
  exit 1
  ;;
stop)
  stop
  ;;
*)
  echo "usage: $0 install | start | stop" >&2
  exit 2
  ;;
esac
