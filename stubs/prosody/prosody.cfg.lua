-- XMPP server for the app's chat in a local run or test: loopback only, plain TCP on 5222,
-- one virtual host named like the host part of the backend stand-in's xmpp_host ("127.0.0.1:5222").
-- start.sh registers the accounts of the stand-in's seed users (jid / jid_pass) before starting it.
-- Paths come from the environment set by start.sh (PROSODY_STUB_DIR).
local dir = os.getenv("PROSODY_STUB_DIR") or "/tmp/prosody-stub"

run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
certificates = dir .. "/certs"
log = { info = dir .. "/prosody.log"; error = dir .. "/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s" }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "posix" }

-- No TLS on loopback: the client connects in plain and signs in with its password.
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
allow_registration = false

VirtualHost "127.0.0.1"
