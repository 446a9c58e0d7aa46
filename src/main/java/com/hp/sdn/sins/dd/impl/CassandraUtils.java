package com.hp.sdn.sins.dd.impl;

import com.netflix.astyanax.Keyspace;
import com.netflix.astyanax.connectionpool.exceptions.ConnectionException;
import com.netflix.astyanax.model.ColumnFamily;
import com.netflix.astyanax.model.Composite;
import com.netflix.astyanax.model.ConsistencyLevel;
import com.netflix.astyanax.model.CqlResult;
import com.netflix.astyanax.model.Row;
import com.netflix.astyanax.query.ColumnFamilyQuery;
import com.netflix.astyanax.retry.ConstantBackoff;
import com.netflix.astyanax.retry.RetryPolicy;
import com.netflix.astyanax.serializers.CompositeSerializer;
import com.netflix.astyanax.serializers.StringSerializer;

import java.util.Iterator;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cassandra utilities
 *
 */
public final class CassandraUtils {

    private static final Logger logger = LoggerFactory.getLogger(CassandraUtils.class);

    /**
     * Composite column family: column family using composite key
     */
    public static final ColumnFamily<Composite, String> CQL3_COMPOSITE_CF =
            ColumnFamily.newColumnFamily("schema_columnfamilies",
                    CompositeSerializer.get(),
                    StringSerializer.get());

    /**
     * Retries are 200 ms apart, up to 20 times: 20 × 200 = 4000 ms of sleeping at most.
     */
    private static final int BASE_SLEEP_MS = 200;
    private static final int NUM_RETRIES = 20;
    private static final RetryPolicy RETRY_POLICY =
            new ConstantBackoff(BASE_SLEEP_MS, NUM_RETRIES);

    private CassandraUtils() {}

    /**
     * Check if a given column family exists
     * @param keyspace keyspace
     * @param name column family name
     * @return whether column family exists
     * @throws ConnectionException exception if there is communication error
     */
    public static boolean columnFamilyExists(Keyspace keyspace, String name)
            throws ConnectionException {
        // Both the given name and its lowercase form are matched, because unquoted CQL names are
        // stored folded to lowercase. Locale.ENGLISH keeps the folding free of locale rules such
        // as Turkish dotless i. count(*) yields one row with one long column.
        final CqlResult<Composite, String> res
                = keyspace.prepareQuery(CQL3_COMPOSITE_CF).withCql(
                "select count(*) from system.schema_columnfamilies where keyspace_name=? and columnfamily_name in (?, ?)")
                .asPreparedStatement()
                .withStringValue(keyspace.getKeyspaceName())
                .withStringValue(name)
                .withStringValue(name.toLowerCase(Locale.ENGLISH))
                .execute().getResult();
        // If no row comes back, the table is treated as absent.
        long n = 0;
        final Iterator<Row<Composite, String>> iter = res.getRows().iterator();
        if (iter.hasNext()) {
            final Row<Composite, String> row = iter.next();
            n = row.getColumns().getColumnByIndex(0).getLongValue();
        }
        return n > 0;
    }

    // Only plain (optionally keyspace-qualified) identifiers may be spliced into CQL
    private static boolean isPlainIdentifier(String name) {
        // Only letters, digits, underscore and dot are allowed. The dot permits "keyspace.table".
        // Null, empty, spaces, quotes and semicolons are rejected, so the name can be concatenated
        // into CQL.
        return name != null && name.matches("[A-Za-z0-9_.]+");
    }

    /**
     * Delete a column family. It is allowed to fail -- used to drop non-existed tables.
     * @param keyspace keyspace
     * @param name column family name
     */
    public static void dropTable(Keyspace keyspace, String name) {
        // A rejected name is logged and skipped without throwing, just like a failed drop.
        if (!isPlainIdentifier(name)) {
            logger.warn("Error dropping table {}", name);
            return;
        }
        try {
            keyspace.prepareQuery(CQL3_COMPOSITE_CF)
                    .setConsistencyLevel(ConsistencyLevel.CL_QUORUM)
                    .withCql("drop table " + name)
                    .execute();
        } catch (Exception e) { // ignore
            logger.warn("Error dropping table {}", name, e);
        }
    }

    /**
     * Delete an index.  It is allowed to fail -- used to delete non-existed indexes.
     * @param keyspace keyspace
     * @param name index name
     */
    public static void dropIndex(Keyspace keyspace, String name) {
        if (!isPlainIdentifier(name)) {
            logger.warn("Error dropping index {}", name);
            return;
        }
        try {
            keyspace.prepareQuery(CQL3_COMPOSITE_CF)
                    .setConsistencyLevel(ConsistencyLevel.CL_QUORUM)
                    .withCql("drop index " + name)
                    .execute();
        } catch (Exception e) { // ignore
            logger.warn("Error dropping index {}", name, e);
        }
    }

    /**
     * Every query passed through here shares the single RETRY_POLICY instance.
     */
    public static ColumnFamilyQuery<String, String> addRetry(
            ColumnFamilyQuery<String, String> query) {
        return query.withRetryPolicy(RETRY_POLICY);
    }
}
