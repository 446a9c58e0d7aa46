#!/usr/bin/env bash
# Starts Cassandra 2.2 (127.0.0.1:9160) and the device stand-ins of stubs/devices on loopback, runs
# the platform example against the stand-in HP switch at 127.0.0.2, then stops both.
# Run after the build (mvn -B package -DskipTests); binding UDP port 161 needs root.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
cp="target/classes:$(cat target/classpath.txt)"

java @etc/cassandra-jvm.options -Dcassandra.config="file://$PWD/etc/cassandra.yaml" -Dcassandra-foreground=yes \
    -Dcassandra.storagedir="$PWD/target/cassandra-run" -cp "$cp" org.apache.cassandra.service.CassandraDaemon \
    > target/cassandra-run.log 2>&1 &
cassandra=$!
java -cp "$cp" com.hp.sdn.sins.dd.stub.DeviceAgent stubs/devices/*.txt > target/devices.log 2>&1 &
devices=$!
trap 'kill $cassandra $devices' EXIT

for _ in $(seq 60); do
    (echo > /dev/tcp/127.0.0.1/9160) 2>/dev/null && break
    sleep 1
done
java -cp "$cp" com.hp.sdn.sins.dd.impl.PlatformExample 127.0.0.2 ops SHA ops-auth-pass AES128 ops-priv-pass
