package com.hp.sdn.sins.dd;

import java.nio.file.Paths;

import org.apache.cassandra.service.CassandraDaemon;

/**
 * The Cassandra 2.2 node of etc/cassandra.yaml, started once per test JVM with its data under target/.
 */
public final class TestCassandra {
    private static boolean started;

    private TestCassandra() {}

    public static synchronized void start() {
        if (!started) {
            System.setProperty("cassandra.config", Paths.get("etc/cassandra.yaml").toUri().toString());
            System.setProperty("cassandra-foreground", "yes");
            System.setProperty("cassandra.storagedir", Paths.get("target/cassandra").toAbsolutePath().toString());
            new CassandraDaemon().activate();
            started = true;
        }
    }
}
