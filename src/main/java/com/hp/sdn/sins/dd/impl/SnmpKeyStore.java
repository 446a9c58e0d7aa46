/*
 * Stores SNMPv3 credential records in a Cassandra table through Astyanax CQL queries, and creates
 * the table when the store is built if it does not exist yet. save writes one row per key id with
 * both passwords encrypted. findAll reads every row back and rebuilds the keys with decrypted
 * passwords. delete removes a row by id. All three get their prepared statements from query, which
 * applies quorum consistency and the CassandraUtils retry, and each turns a ConnectionException
 * into a logged persistence CompletionException.
 */
package com.hp.sdn.sins.dd.impl;

import com.hp.sdn.app.sentinel.exceptions.CompletionException;
import com.hp.sdn.app.sentinel.model.SnmpKey;
import com.hp.sdn.app.sentinel.utils.Check;
import com.hp.sdn.app.sentinel.utils.SentinelCrypto;
import com.netflix.astyanax.Keyspace;
import com.netflix.astyanax.connectionpool.OperationResult;
import com.netflix.astyanax.connectionpool.exceptions.ConnectionException;
import com.netflix.astyanax.model.ColumnFamily;
import com.netflix.astyanax.model.ColumnList;
import com.netflix.astyanax.model.ConsistencyLevel;
import com.netflix.astyanax.model.CqlResult;
import com.netflix.astyanax.model.Row;
import com.netflix.astyanax.query.PreparedCqlQuery;
import com.netflix.astyanax.serializers.StringSerializer;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnmpKeyStore {
    private static final Logger logger = LoggerFactory.getLogger(SnmpKeyStore.class.getName());

    /**
     * Uses string row keys and column names and names the same table as SNMPCREDS_TABLE, so both
     * initTable and query run against the table that CREATE_SNMPCREDS_TABLE defines.
     */
    private final ColumnFamily<String, String> SNMPCREDS_CF =
            ColumnFamily.newColumnFamily("snmpkeys",
                    StringSerializer.get(),
                    StringSerializer.get());

    private final Keyspace keyspace;

    public static final String SNMPCREDS_TABLE = "snmpkeys";
    /**
     * id is the only primary key column, so saving a key whose id already exists overwrites that
     * row instead of adding a second one.
     */
    private static final String CREATE_SNMPCREDS_TABLE = "create table " + SNMPCREDS_TABLE +
            " (id text, username text, authpass text, authprotocol text, " +
            "privprotocol text, privacypass text, timeout int, retries int, primary key (id)) " +
            " with gc_grace_seconds = 0 and compaction={'class': 'LeveledCompactionStrategy', 'sstable_size_in_mb': 160}";
    /**
     * The eight placeholders are bound by position, so the order of the bind calls in save must
     * follow this column list exactly.
     */
    private static final String INSERT_STATEMENT = "INSERT INTO " + SNMPCREDS_TABLE + " (id, username, authpass, authprotocol, privprotocol, privacypass, timeout, retries) VALUES (?, ?, ?, ?, ?, ?, ?, ?);";
    private static final String DELETE_STATEMENT = "DELETE FROM " + SNMPCREDS_TABLE + " where id = ? ;";
    private static final String FINDALL_STATEMENT = "SELECT * FROM " + SNMPCREDS_TABLE + ";";

    /**
     * Applied to every insert, delete and select built by query, while table creation in initTable
     * uses CL_ALL instead.
     */
    private final ConsistencyLevel consistency = ConsistencyLevel.CL_QUORUM;

    public SnmpKeyStore(Keyspace keyspace) throws ConnectionException {
        this.keyspace = keyspace;

        // The keyspace is assigned first because initTable reads it, and the table is created only
        // when the check reports it missing, so building a second store does not recreate it.
        if (!CassandraUtils.columnFamilyExists(keyspace, SNMPCREDS_TABLE)) {
            initTable();
        }
    }

    private void initTable() throws ConnectionException {
        logger.info("Initializing " + SNMPCREDS_TABLE + " table");
        keyspace.prepareQuery(SNMPCREDS_CF).setConsistencyLevel(ConsistencyLevel.CL_ALL).
                withCql(CREATE_SNMPCREDS_TABLE).execute();
    }

    /**
     * Returns true or throws, and never returns false. An encryption failure throws
     * GeneralSecurityException before any query runs.
     */
    public boolean save(SnmpKey creds) throws GeneralSecurityException {
        PreparedCqlQuery<String, String> stmt = query(INSERT_STATEMENT);

        // privprotocol is bound before privacypass, the reverse of the authpass/authprotocol pair,
        // because INSERT_STATEMENT lists its columns in that order.
        stmt.withStringValue(creds.getEntryId());
        stmt.withStringValue(creds.getUserName());
        stmt.withStringValue(SentinelCrypto.encrypt(creds.getAuthorizationPassword()));
        stmt.withStringValue(creds.getAuthorizationType().name());
        stmt.withStringValue(creds.getPrivacyType().name());
        stmt.withStringValue(SentinelCrypto.encrypt(creds.getPrivacyPassword()));
        stmt.withIntegerValue(creds.getTimeout());
        stmt.withIntegerValue(creds.getRetries());
        try {
            stmt.execute();
            return true;
        }
        catch (ConnectionException e) {
            logger.error("Exception occured while inserting " + SNMPCREDS_TABLE + " - ", e.getCause());
            throw new CompletionException(CompletionException.FailureReason.PERSISTENCE, "Failed to insert SNMP Key");
        }
    }

    /**
     * Returns true whenever execute completes, whether or not a row with this id existed.
     */
    public boolean delete(String keyId) {
        Check.notNull(keyId);
        try {
            PreparedCqlQuery<String, String> stmt = query(DELETE_STATEMENT);
            stmt.withStringValue(keyId);
            stmt.execute();
            return true;
        } catch (ConnectionException e) {
            logger.error("Exception occured while deleting " + SNMPCREDS_TABLE + " - {}", e.getCause());
            throw new CompletionException(CompletionException.FailureReason.PERSISTENCE, "Failed to delete SNMP Key");
        }
    }

    /**
     * Selects the whole table in one statement, and an empty table yields an empty list. A
     * decryption failure on any row aborts the call with GeneralSecurityException rather than
     * CompletionException, and no partial list is returned.
     */
    public List<SnmpKey> findAll() throws GeneralSecurityException {
        List<SnmpKey> creds = new ArrayList<SnmpKey>();
        PreparedCqlQuery<String, String> statement = query(FINDALL_STATEMENT);
        try {
            OperationResult<CqlResult<String, String>> result = statement.execute();
            for (Row<String, String> row : result.getResult().getRows()) {
                ColumnList<String> columns = row.getColumns();
                SnmpKey cred = toSnmpKey(columns);
                creds.add(cred);
            }
            return creds;
        } catch (ConnectionException e) {
            logger.error("Exception occured while extracting " + SNMPCREDS_TABLE + " - {}", e.getCause());
            throw new CompletionException(CompletionException.FailureReason.PERSISTENCE, "Failed to find SNMP Keys");
        }
    }

    /**
     * A missing column is read as null. forSnmpV3 takes each password before its protocol type,
     * which is the opposite of the column order in the table.
     */
    private SnmpKey toSnmpKey(ColumnList<String> columns) throws GeneralSecurityException {
        return SnmpKey.forSnmpV3(
                columns.getStringValue("id", null),
                columns.getStringValue("username", null),
                SentinelCrypto.decrypt(columns.getStringValue("authpass", null)),
                SnmpKey.getAuthType(columns.getStringValue("authprotocol", null)),
                SentinelCrypto.decrypt(columns.getStringValue("privacypass", null)),
                SnmpKey.getPrivType(columns.getStringValue("privprotocol", null)),
                columns.getIntegerValue("timeout", null),
                columns.getIntegerValue("retries", null)
        );
    }

    /**
     * Builds a new prepared statement on every call, with quorum consistency set before the
     * CassandraUtils retry wrapper is added.
     */
    private PreparedCqlQuery<String, String> query(String cqlQueryStr) {
        return CassandraUtils.addRetry(this.keyspace.prepareQuery(SNMPCREDS_CF).setConsistencyLevel(this.consistency)).withCql(cqlQueryStr).asPreparedStatement();
    }
}
