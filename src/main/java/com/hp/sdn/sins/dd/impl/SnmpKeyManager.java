/*
 * A Declarative Services component that keeps SNMP keys in Cassandra through SnmpKeyStore. On
 * activation it starts its own Astyanax connection pool to the keyspace named by ConnectionManager
 * and wraps that keyspace in the store. The add, update, remove and list methods then pass their
 * work to the store, turning encryption failures into CompletionException. Those methods rely on
 * activate having run, because keystore stays null until then, and deactivate shuts the pool down.
 */
package com.hp.sdn.sins.dd.impl;

import com.hp.sdn.app.sentinel.exceptions.CompletionException;
import com.hp.sdn.app.sentinel.model.SnmpKey;
import com.hp.sdn.app.sentinel.utils.Check;
import com.hp.sdn.sins.dd.SnmpKeyService;
import com.hp.util.persistence.DataStoreService;
import com.hp.util.persistence.cassandra.DataStoreContext;
import com.hp.util.persistence.cassandra.entitymgr.ConnectionManager;
import com.netflix.astyanax.AstyanaxContext;
import com.netflix.astyanax.Keyspace;
import com.netflix.astyanax.connectionpool.exceptions.ConnectionException;
import com.netflix.astyanax.connectionpool.impl.ConnectionPoolConfigurationImpl;
import com.netflix.astyanax.impl.AstyanaxConfigurationImpl;
import com.netflix.astyanax.thrift.ThriftFamilyFactory;

import java.security.GeneralSecurityException;
import java.util.List;

import org.apache.felix.scr.annotations.Activate;
import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Deactivate;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This entity is responsible for all snmp key operations.
 * This entity supports only the following operations currently.
 *  - adding a key
 *  - updating a key
 *  - deleting a key
 *  - listing the keys
 */
@Component
@Service
public class SnmpKeyManager implements SnmpKeyService {

    /**
     * Entries are logged under the SnmpKeyService interface name, not under this class.
     */
    private static final Logger LOG =
            LoggerFactory.getLogger(SnmpKeyService.class.getName());

    // TODO: move these parameters to config
    private static final String CON_POOL_NAME = "sentinel-cas-pool";
    // per host
    private static final int MAX_CONNS_PER_HOST = 5;
    /**
     * The host:port of the single local Cassandra node that the pool is seeded with.
     */
    private static final String SEEDS = "127.0.0.1:9160";
    /**
     * 20 * 1000 gives 20000 ms for each connection attempt.
     */
    private static final int CONNECT_TIMEOUT = 20 * 1000; // ms

    private static final String E_ENCRYPT = "Error encrypting/decrypting SNMP keys";

    private SnmpKeyStore keystore;

    private Keyspace kspc;
    private AstyanaxContext<Keyspace> ctx;

    @Reference(referenceInterface=DataStoreService.class)
    private DataStoreService<DataStoreContext> datastoreSvc;

    @Activate
    protected void activate() throws ConnectionException {
        String keySpaceName = ConnectionManager.getKeySpace().getKeyspaceName();
        kspc = keyspaceForName(keySpaceName);
        // keyspaceForName has already started the context. If the store cannot be created, the
        // context is shut down before the exception is rethrown, so a failed activation leaves no
        // open pool behind.
        try {
            keystore = new SnmpKeyStore(kspc);
        } catch (ConnectionException ex) {
            ctx.shutdown();
            throw ex;
        }
        LOG.info("Activated Snmp Key service");
    }

    @Deactivate
    protected void deactivate() {
        ctx.shutdown();
        LOG.info("Deactivated Snmp Key service");
    }

    /**
     * All four key operations synchronize on this instance, so calls from different threads reach
     * the store one at a time.
     */
    @Override
    public synchronized void addSnmpKey(SnmpKey key) {
        try {
            keystore.save(key);
        } catch (GeneralSecurityException ex) {
            // The same message is logged with its cause and passed to the caller without it.
            LOG.error(E_ENCRYPT, ex);
            throw new CompletionException(CompletionException.FailureReason.OTHER, E_ENCRYPT);
        }
    }

    @Override
    public synchronized void removeSnmpKey(String keyId) {
        keystore.delete(keyId);
    }

    @Override
    public synchronized void updateSnmpKey(String keyId, SnmpKey key) {
        try {
            keystore.save(key);
        } catch (GeneralSecurityException ex) {
            LOG.error(E_ENCRYPT, ex);
            throw new CompletionException(CompletionException.FailureReason.OTHER, E_ENCRYPT);
        }
    }
    
    @Override
    public synchronized List<SnmpKey> getSnmpKeys() {
    	List<SnmpKey> keyList;
        try {
        	// A GeneralSecurityException while reading the keys becomes the same
        	// CompletionException as on save.
        	keyList = keystore.findAll();
        } catch (GeneralSecurityException ex) {
        	LOG.error(E_ENCRYPT, ex);
        	throw new CompletionException(CompletionException.FailureReason.OTHER, E_ENCRYPT);
        }
        return keyList;
    }


    private Keyspace keyspaceForName(String keyspaceName) {
        Check.notEmpty(keyspaceName, "NULL or empty keyspace name");

        // Builds a Thrift-based context that speaks CQL 3.0.0 to Cassandra 1.2, with at most 5
        // connections per host and the 20-second connect timeout. It is kept in ctx so that
        // activate and deactivate can shut it down.
        ctx = new AstyanaxContext.Builder()
        .withAstyanaxConfiguration(new AstyanaxConfigurationImpl()
                .setCqlVersion("3.0.0")
                .setTargetCassandraVersion("1.2"))
                .withConnectionPoolConfiguration(
                        new ConnectionPoolConfigurationImpl(CON_POOL_NAME).
                        setMaxConnsPerHost(MAX_CONNS_PER_HOST).
                        setSeeds(SEEDS).setConnectTimeout(CONNECT_TIMEOUT))
                        .forKeyspace(keyspaceName)
                        .buildKeyspace(ThriftFamilyFactory.getInstance());

        // The pool is started before the client is handed out.
        ctx.start();

        return ctx.getClient();
    }

    protected void bindDatastoreSvc(final DataStoreService datastoreSvc) {
        this.datastoreSvc = datastoreSvc;
    }

    /**
     * The field is cleared only if the departing service is the one held, so an unbind for a
     * replaced instance leaves the newer binding in place.
     */
    protected void unbindDatastoreSvc(final DataStoreService service) {
        if (this.datastoreSvc == service) {
            this.datastoreSvc = null;
        }
    }
}
