// Stand-in for the controller platform's Cassandra connection manager: gives the platform's keyspace
// (setting sentinel.keyspace, default "sentinel") on the local node and makes sure it exists.
package com.hp.util.persistence.cassandra.entitymgr;

import com.google.common.collect.ImmutableMap;
import com.netflix.astyanax.AstyanaxContext;
import com.netflix.astyanax.Keyspace;
import com.netflix.astyanax.connectionpool.exceptions.ConnectionException;
import com.netflix.astyanax.connectionpool.impl.ConnectionPoolConfigurationImpl;
import com.netflix.astyanax.impl.AstyanaxConfigurationImpl;
import com.netflix.astyanax.thrift.ThriftFamilyFactory;

public final class ConnectionManager {
    private static Keyspace keyspace;

    private ConnectionManager() {}

    public static synchronized Keyspace getKeySpace() throws ConnectionException {
        if (keyspace == null) {
            AstyanaxContext<Keyspace> ctx = new AstyanaxContext.Builder()
                    .withAstyanaxConfiguration(new AstyanaxConfigurationImpl()
                            .setCqlVersion("3.0.0").setTargetCassandraVersion("1.2"))
                    .withConnectionPoolConfiguration(new ConnectionPoolConfigurationImpl("platform-pool")
                            .setSeeds("127.0.0.1:9160"))
                    .forKeyspace(System.getProperty("sentinel.keyspace", "sentinel"))
                    .buildKeyspace(ThriftFamilyFactory.getInstance());
            ctx.start();
            // One node: replication factor 1, so QUORUM reads and writes succeed
            ctx.getClient().createKeyspaceIfNotExists(ImmutableMap.<String, Object>of(
                    "strategy_class", "SimpleStrategy",
                    "strategy_options", ImmutableMap.of("replication_factor", "1")));
            keyspace = ctx.getClient();
        }
        return keyspace;
    }
}
