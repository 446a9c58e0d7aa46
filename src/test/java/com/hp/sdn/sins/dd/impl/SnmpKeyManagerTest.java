package com.hp.sdn.sins.dd.impl;

import static org.junit.Assert.assertEquals;

import com.hp.sdn.app.sentinel.model.SnmpKey;
import com.hp.sdn.sins.dd.TestCassandra;
import com.hp.util.persistence.DataStoreService;
import com.hp.util.snmp.command.SnmpCredentials.AuthType;
import com.hp.util.snmp.command.SnmpCredentials.PrivType;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SnmpKeyManagerTest {

    @BeforeClass
    public static void startCassandra() {
        TestCassandra.start();
    }

    static SnmpKeyManager activeManager() throws Exception {
        SnmpKeyManager mgr = new SnmpKeyManager();
        mgr.bindDatastoreSvc(new DataStoreService<Object>() {});
        mgr.activate();
        return mgr;
    }

    @Test
    public void keysAreAddedListedUpdatedRemovedAndKept() throws Exception {
        SnmpKeyManager mgr = activeManager();
        mgr.getSnmpKeys().forEach(k -> mgr.removeSnmpKey(k.getEntryId()));
        mgr.addSnmpKey(SnmpKey.forSnmpV3("k1", "ops", "auth-pass-1", AuthType.SHA, "priv-pass-1", PrivType.AES128, 1500, 2));
        mgr.addSnmpKey(SnmpKey.forSnmpV3("k2", "tp", "auth-pass-2", AuthType.MD5, "priv-pass-2", PrivType.DES, 800, 0));
        assertEquals("[k1 ops auth-pass-1 SHA priv-pass-1 AES128 1500 2, k2 tp auth-pass-2 MD5 priv-pass-2 DES 800 0]",
                describe(mgr.getSnmpKeys()));

        mgr.updateSnmpKey("k2", SnmpKey.forSnmpV3("k2", "tp", "auth-pass-3", AuthType.SHA, "priv-pass-3", PrivType.AES128, 900, 1));
        mgr.removeSnmpKey("k1");
        assertEquals("[k2 tp auth-pass-3 SHA priv-pass-3 AES128 900 1]", describe(mgr.getSnmpKeys()));
        mgr.deactivate();

        SnmpKeyManager restarted = activeManager();
        assertEquals("[k2 tp auth-pass-3 SHA priv-pass-3 AES128 900 1]", describe(restarted.getSnmpKeys()));
        restarted.removeSnmpKey("k2");
        restarted.deactivate();
    }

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
