/*
 * Runs CassandraUtils against the embedded test Cassandra. The test creates a scratch table with a
 * secondary index on v. It then checks that table lookup ignores case, that index and table drops
 * take effect, and that names ending in a semicolon are not run. The keyspace is fetched once for
 * the class after the server starts, so every helper depends on connect having run first.
 */
package com.hp.sdn.sins.dd.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.sdn.sins.dd.TestCassandra;
import com.hp.util.persistence.cassandra.entitymgr.ConnectionManager;
import com.netflix.astyanax.Keyspace;
import com.netflix.astyanax.connectionpool.exceptions.ConnectionException;

import org.junit.BeforeClass;
import org.junit.Test;

public class CassandraUtilsTest {
    private static Keyspace ks;

    @BeforeClass
    public static void connect() throws ConnectionException {
        TestCassandra.start();
        ks = ConnectionManager.getKeySpace();
    }

    private static void cql(String statement) throws ConnectionException {
        ks.prepareQuery(CassandraUtils.CQL3_COMPOSITE_CF).withCql(statement).execute();
    }

    /**
     * Selecting by the non-key column v works only while the scratch_v index exists. Without the
     * index Cassandra refuses the query, which the test catches as a ConnectionException.
     */
    private static int rowsWithValue(String v) throws ConnectionException {
        return ks.prepareQuery(CassandraUtils.CQL3_COMPOSITE_CF).withCql("select * from scratch where v = ?")
                .asPreparedStatement().withStringValue(v).execute().getResult().getRows().size();
    }

    @Test
    public void tablesAreFoundAndDroppedAndUnsafeNamesRefused() throws ConnectionException {
        cql("create table if not exists scratch (id text primary key, v text)");
        cql("create index if not exists scratch_v on scratch (v)");
        assertTrue(CassandraUtils.columnFamilyExists(ks, "scratch"));
        assertTrue("unquoted names fold to lower case", CassandraUtils.columnFamilyExists(ks, "SCRATCH"));
        assertFalse(CassandraUtils.columnFamilyExists(ks, "no_such_table"));

        // The trailing semicolon makes the name unsafe, so the index must survive. The indexed
        // query still runs and finds no rows.
        CassandraUtils.dropIndex(ks, "scratch_v;");
        assertEquals("an unsafe index name is refused", 0, rowsWithValue("x"));
        CassandraUtils.dropIndex(ks, "scratch_v");
        try {
            rowsWithValue("x");
            fail("the index is gone");
        } catch (ConnectionException expected) {
        }

        CassandraUtils.dropTable(ks, "scratch;");
        assertTrue("an unsafe table name is refused", CassandraUtils.columnFamilyExists(ks, "scratch"));
        CassandraUtils.dropTable(ks, "scratch");
        assertFalse(CassandraUtils.columnFamilyExists(ks, "scratch"));
        // Dropping a table that no longer exists must not throw.
        CassandraUtils.dropTable(ks, "scratch");
    }
}
