#!/usr/bin/env bash
# Starts the chat server (Debian's prosody) with stubs/prosody/prosody.cfg.lua in the background,
# after registering one account per seed user that has a jid (jid_pass as password).
# Usage: stubs/prosody/start.sh [seed.json]   (stop: kill "$(cat $PROSODY_STUB_DIR/prosody.pid)")
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
seed="${1:-$here/../backend/data/seed.json}"
export PROSODY_STUB_DIR="${PROSODY_STUB_DIR:-/tmp/prosody-stub}"
mkdir -p "$PROSODY_STUB_DIR/data" "$PROSODY_STUB_DIR/certs"
cfg="$here/prosody.cfg.lua"

python3 - "$seed" <<'PY' | while read -r jid pass; do prosodyctl --config "$cfg" register "$jid" 127.0.0.1 "$pass"; done
import json, sys
for user in json.load(open(sys.argv[1]))["data"]["users"]:
    if user.get("jid") and user.get("jid_pass"):
        print(user["jid"], user["jid_pass"])
PY

nohup prosody --config "$cfg" -F >"$PROSODY_STUB_DIR/stdout.log" 2>&1 &
for _ in $(seq 1 50); do
  if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then echo "prosody listening on 127.0.0.1:5222"; exit 0; fi
  sleep 0.2
done
echo "prosody did not start:"; cat "$PROSODY_STUB_DIR/stdout.log" "$PROSODY_STUB_DIR/prosody.err" 2>/dev/null; exit 1
