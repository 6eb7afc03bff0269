#!/usr/bin/env bash
# Stand-in hosts for runs and tests (no machine here reaches the real ones): makes a throwaway CA, a
# server certificate for every host name the app calls, a hosts file and a trust store under
# stubs/work, starts stubs/server.py on 127.0.0.1:443, runs the given command, then stops the server.
# The pom points the test JVM at stubs/work/hosts and stubs/work/trust.p12.
set -euo pipefail
cd "$(dirname "$0")/.."
W=stubs/work
mkdir -p $W
NAMES="archive.org ia800100.us.archive.org ia600100.us.archive.org catalog.example.com releases.example.com"
echo "127.0.0.1 localhost $NAMES" > $W/hosts
if [ ! -f $W/trust.p12 ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=stand-in-ca -keyout $W/ca.key -out $W/ca.pem \
        -addext basicConstraints=critical,CA:TRUE -addext keyUsage=critical,keyCertSign 2>/dev/null
    openssl req -newkey rsa:2048 -nodes -subj /CN=archive.org -keyout $W/server.key -out $W/server.csr 2>/dev/null
    SAN=$(for n in $NAMES localhost; do printf 'DNS:%s,' $n; done)
    printf 'subjectAltName=%s\nextendedKeyUsage=serverAuth\n' "${SAN%,}" > $W/ext.cnf
    openssl x509 -req -in $W/server.csr -CA $W/ca.pem -CAkey $W/ca.key -CAcreateserial -days 30 \
        -extfile $W/ext.cnf -out $W/server.pem 2>/dev/null
    keytool -importcert -noprompt -alias stand-in-ca -file $W/ca.pem -keystore $W/trust.p12 \
        -storetype PKCS12 -storepass changeit >/dev/null
fi
python3 stubs/server.py $W/data $W/server.pem $W/server.key > $W/server.log 2>&1 &
PID=$!
trap 'kill $PID 2>/dev/null || true' EXIT
for _ in $(seq 100); do grep -q listening $W/server.log && break; kill -0 $PID 2>/dev/null || break; sleep 0.2; done
grep -q listening $W/server.log || { cat $W/server.log; exit 1; }
"$@"
