/*
 * Tests SnmpKeyManager against the embedded Cassandra. It covers adding, listing, updating and
 * removing SNMPv3 keys, and checks that keys outlive a deactivate and a fresh activation. It also
 * checks that a stored key which cannot be decrypted fails the listing with CompletionException,
 * and that an activation unable to reach Cassandra leaves no connection pool registered.
 * activeManager is the shared way to get a running manager, and DriverDiscoveryManagerTest uses it
 * too. Each test removes the keys it writes.
 */
package com.hp.sdn.sins.dd.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.hp.sdn.app.sentinel.exceptions.CompletionException;
import com.hp.sdn.app.sentinel.model.SnmpKey;
import com.hp.sdn.sins.dd.TestCassandra;
import com.hp.util.persistence.DataStoreService;
import com.hp.util.persistence.cassandra.entitymgr.ConnectionManager;
import com.hp.util.snmp.command.SnmpCredentials.AuthType;
import com.hp.util.snmp.command.SnmpCredentials.PrivType;
import com.netflix.astyanax.connectionpool.exceptions.ConnectionException;
import com.netflix.astyanax.model.ColumnFamily;
import com.netflix.astyanax.serializers.StringSerializer;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.management.ObjectName;

import org.apache.cassandra.service.StorageService;

import org.junit.BeforeClass;
import org.junit.Test;

public class SnmpKeyManagerTest {

    @BeforeClass
    public static void startCassandra() {
        TestCassandra.start();
    }

    /**
     * Binds an anonymous DataStoreService with no body, then activates. Activation reaches
     * Cassandra and throws ConnectionException when it cannot. The caller must deactivate the
     * manager.
     */
    static SnmpKeyManager activeManager() throws Exception {
        SnmpKeyManager mgr = new SnmpKeyManager();
        mgr.bindDatastoreSvc(new DataStoreService<Object>() {});
        mgr.activate();
        return mgr;
    }

    @Test
    public void keysAreAddedListedUpdatedRemovedAndKept() throws Exception {
        SnmpKeyManager mgr = activeManager();
        // Cassandra outlives each test, so keys left by earlier runs are removed first to make the
        // listed set exact.
        mgr.getSnmpKeys().forEach(k -> mgr.removeSnmpKey(k.getEntryId()));
        mgr.addSnmpKey(SnmpKey.forSnmpV3("k1", "ops", "auth-pass-1", AuthType.SHA, "priv-pass-1", PrivType.AES128, 1500, 2));
        mgr.addSnmpKey(SnmpKey.forSnmpV3("k2", "tp", "auth-pass-2", AuthType.MD5, "priv-pass-2", PrivType.DES, 800, 0));
        assertEquals("[k1 ops auth-pass-1 SHA priv-pass-1 AES128 1500 2, k2 tp auth-pass-2 MD5 priv-pass-2 DES 800 0]",
                describe(mgr.getSnmpKeys()));

        // The update replaces every field of k2 under the same id: both passwords, both types, the
        // timeout and the retries.
        mgr.updateSnmpKey("k2", SnmpKey.forSnmpV3("k2", "tp", "auth-pass-3", AuthType.SHA, "priv-pass-3", PrivType.AES128, 900, 1));
        mgr.removeSnmpKey("k1");
        assertEquals("[k2 tp auth-pass-3 SHA priv-pass-3 AES128 900 1]", describe(mgr.getSnmpKeys()));
        mgr.deactivate();

        // A new manager over the same store lists k2 back with its plain passwords, so the keys
        // are kept in Cassandra and not only in memory.
        SnmpKeyManager restarted = activeManager();
        assertEquals("[k2 tp auth-pass-3 SHA priv-pass-3 AES128 900 1]", describe(restarted.getSnmpKeys()));
        restarted.removeSnmpKey("k2");
        restarted.deactivate();
    }

    @Test
    public void aKeyThatFailsToDecryptFailsTheListing() throws Exception {
        SnmpKeyManager mgr = activeManager();
        // The row is written with CQL directly, past the manager, so its password columns hold
        // text the manager never encrypted.
        String notOurs = Base64.getEncoder().encodeToString(new byte[40]);
        ConnectionManager.getKeySpace().prepareQuery(ColumnFamily.newColumnFamily("snmpkeys", StringSerializer.get(), StringSerializer.get()))
                .withCql("INSERT INTO snmpkeys (id, username, authpass, privacypass) VALUES (?, ?, ?, ?)").asPreparedStatement()
                .withStringValue("foreign").withStringValue("ops").withStringValue(notOurs).withStringValue(notOurs).execute();
        try {
            mgr.getSnmpKeys();
            fail("a key that cannot be decrypted is no reason to report no keys");
        } catch (CompletionException expected) {
        } finally {
            // The inserted row is removed whatever the outcome, so later listings of the shared
            // store do not fail on it.
            mgr.removeSnmpKey("foreign");
            mgr.deactivate();
        }
    }

    @Test
    public void aFailedActivationShutsItsConnectionPool() throws Exception {
        // The keyspace is fetched while the server still answers, so the shared connection exists
        // before client RPC is stopped.
        ConnectionManager.getKeySpace();
        // With the RPC server stopped, activate cannot reach Cassandra and must throw
        // ConnectionException.
        StorageService.instance.stopRPCServer();
        try {
            activeManager();
            fail();
        } catch (ConnectionException expected) {
        } finally {
            // RPC is restarted in finally so the other tests can reach Cassandra again.
            StorageService.instance.startRPCServer();
        }
        // After the failed activation, no Astyanax connection-pool bean for the sentinel pool may
        // stay registered with JMX.
        assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName(
                "com.netflix.MonitoredResources:type=ASTYANAX,name=sentinel-cas-pool,ServiceType=connectionpool")));
    }

    /**
     * Renders each key as its fields joined by spaces and sorts the lines in natural order. The
     * comparison therefore does not depend on the order getSnmpKeys returns.
     */
    private static String describe(List<SnmpKey> keys) {
        List<String> out = new ArrayList<>();
        for (SnmpKey k : keys) {
            out.add(String.join(" ", k.getEntryId(), k.getUserName(), k.getAuthorizationPassword(),
                    k.getAuthorizationType().name(), k.getPrivacyPassword(), k.getPrivacyType().name(),
                    k.getTimeout().toString(), k.getRetries().toString()));
        }
        out.sort(null);
        return out.toString();
    }
}
