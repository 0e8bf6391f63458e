-- Stands in for the app's XMPP server (the "Jabber" setting): Debian's prosody on this machine,
-- started and stopped by run.sh beside this file. Loopback only, in-band registration, no TLS,
-- PLAIN login allowed in the clear (Smack 3.2.1 knows neither SCRAM nor current TLS).

run_as_root = true
data_path = "/tmp/obdaren-prosody"
pidfile = "/tmp/obdaren-prosody/prosody.pid"
log = { info = "/tmp/obdaren-prosody/prosody.log" }
certificates = "/tmp/obdaren-prosody"

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

modules_enabled = { "roster", "saslauth", "presence", "message", "pep", "register", "disco" }
modules_disabled = { "s2s", "tls" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
additional_registration_fields = { "email", "zip", "name" }

VirtualHost "localhost"
