// Stand-in for the controller platform's component runtime, which hosts this module and is not
// available here: it creates the key manager and the discovery component, binds their references,
// activates them, makes one call of the service and deactivates them.
// Arguments: <device address> <user> <MD5|SHA> <auth password> <DES|AES128> <privacy password>
package com.hp.sdn.sins.dd.impl;

import com.hp.sdn.app.sentinel.model.SnmpKey;
import com.hp.sdn.sins.dd.driver.DeviceInfoDriver;
import com.hp.sdn.sins.lib.InterfaceDesc;
import com.hp.util.ip.IpAddress;
import com.hp.util.persistence.DataStoreService;
import com.hp.util.persistence.cassandra.DataStoreContext;

public final class PlatformExample {

    private PlatformExample() {}

    public static void main(String[] args) throws Exception {
        SnmpKeyManager keys = new SnmpKeyManager();
        keys.bindDatastoreSvc(new DataStoreService<DataStoreContext>() {});
        keys.activate();
        DriverDiscoveryManager discovery = new DriverDiscoveryManager();
        discovery.bindKeyService(keys);
        discovery.activate();
        try {
            keys.addSnmpKey(SnmpKey.forSnmpV3(args[1], args[1], args[3], SnmpKey.getAuthType(args[2]),
                    args[5], SnmpKey.getPrivType(args[4]), 2000, 1));
            DeviceInfoDriver device = discovery.getDriver(IpAddress.valueOf(args[0]), DeviceInfoDriver.class);
            System.out.println("sysName: " + device.getSysName());
            for (InterfaceDesc ifDesc : device.getIfDesc()) {
                System.out.println("interface " + ifDesc.getIfIndex() + ": " + ifDesc.getIfName());
            }
        } finally {
            discovery.deactivate();
            keys.deactivate();
        }
    }
}
