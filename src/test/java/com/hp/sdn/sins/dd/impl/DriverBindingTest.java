/*
 * Checks how handler classes are bound to a vendor and a driver interface name, and how a device's
 * vendor is told from its sysObjectID. The registry test builds a DynamicDriverLoader over the
 * handler package twice: once with the test class loader, and once with a URLClassLoader over
 * target/classes whose parent is that loader. It expects the same bindings from both. The
 * annotation test feeds single classes to processClass on a fresh registry, and the vendor test
 * calls the static vendorOf directly.
 */
package com.hp.sdn.sins.dd.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.hp.sdn.sins.dd.Driver;
import com.hp.sdn.sins.dd.anno.impl.DriverImpl;
import com.hp.sdn.sins.dd.driver.DeviceInfoDriver;
import com.hp.sdn.sins.dd.driver.HPDeviceInfoDriver;
import com.hp.sdn.sins.dd.driver.InterfaceStatsDriver;
import com.hp.sdn.sins.dd.driver.TPDeviceInfoDriver;
import com.hp.sdn.sins.dd.driver.TunTapDriver;
import com.hp.sdn.sins.dd.driver.impl.DeviceInfoHandler;
import com.hp.sdn.sins.dd.driver.impl.HPDeviceInfoHandler;
import com.hp.sdn.sins.dd.driver.impl.HPTunTapHandler;
import com.hp.sdn.sins.dd.driver.impl.InterfaceStatsHandler;
import com.hp.sdn.sins.dd.driver.impl.TPDeviceInfoHandler;
import com.hp.util.ip.IpAddress;
import com.hp.util.snmp.command.Oid;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * How driver classes are bound to vendors and interfaces, and how a device's vendor is told.
 */
public class DriverBindingTest {
    /**
     * This is the package the loader scans. The driver classes declared below live in another
     * package and reach the registry only through processClass.
     */
    private static final String PKG = "com.hp.sdn.sins.dd.driver.impl";

    @Test
    public void registryFromThePackageScanOrTheKnownHandlers() throws Exception {
        ClassLoader app = getClass().getClassLoader();
        ClassLoader scanned = new URLClassLoader(new URL[] {Paths.get("target/classes").toUri().toURL()}, app);
        for (ClassLoader cl : new ClassLoader[] {app, scanned}) {
            DynamicDriverLoader loader = new DynamicDriverLoader(PKG, cl);
            DriverRegistry reg = loader.get();
            // get builds the registry once and returns that same instance on later calls.
            assertSame(reg, loader.get());
            assertEquals(HPTunTapHandler.class, reg.getDriver(Vendor.HP, TunTapDriver.class.getName()));
            assertEquals(HPDeviceInfoHandler.class, reg.getDriver(Vendor.HP, HPDeviceInfoDriver.class.getName()));
            assertEquals(DeviceInfoHandler.class, reg.getDriver(Vendor.ANY, DeviceInfoDriver.class.getName()));
            assertEquals(TPDeviceInfoHandler.class, reg.getDriver(Vendor.ANY, TPDeviceInfoDriver.class.getName()));
            assertEquals(InterfaceStatsHandler.class, reg.getDriver(Vendor.ANY, InterfaceStatsDriver.class.getName()));
            // Lookups match the vendor exactly. A class bound to ANY is not returned for HP, and a
            // class bound only to HP is not returned for ANY.
            assertNull("no fallback to ANY in the registry", reg.getDriver(Vendor.HP, DeviceInfoDriver.class.getName()));
            assertNull(reg.getDriver(Vendor.ANY, TunTapDriver.class.getName()));
        }
    }

    /**
     * The annotation has no attributes, so the class is registered under the defaults of
     * DriverImpl. The test below expects Vendor.ANY and the Driver interface name.
     */
    @DriverImpl
    static class PlainDriver implements Driver {
        @Override
        public IpAddress getIpAddress() {
            return null;
        }
    }

    /**
     * processClass must leave the registry empty for this class. An annotation on its superclass
     * does not count.
     */
    static class UnannotatedDriver extends PlainDriver {
    }

    @Test
    public void annotationDefaultsAndUnannotatedClasses() {
        DriverRegistry reg = new DriverRegistry();
        DynamicDriverLoader loader = new DynamicDriverLoader(PKG, getClass().getClassLoader());
        loader.processClass(UnannotatedDriver.class, reg);
        assertEquals(true, reg.isEmpty());
        loader.processClass(PlainDriver.class, reg);
        assertEquals(PlainDriver.class, reg.getDriver(Vendor.ANY, Driver.class.getName()));
    }

    @Test
    public void vendorFromSysObjectId() {
        // After the .1.3.6.1.4.1 prefix, the next arc picks the vendor: 11 gives Vendor.HP and
        // 25506 gives Vendor.H3C. Another number, such as 10734, gives ANY, and so does an OID
        // outside that prefix.
        assertEquals(Vendor.HP, DriverDiscoveryManager.vendorOf(Oid.valueOf(".1.3.6.1.4.1.11.2.3.7.11.160")));
        assertEquals(Vendor.H3C, DriverDiscoveryManager.vendorOf(Oid.valueOf(".1.3.6.1.4.1.25506.1.1")));
        assertEquals(Vendor.ANY, DriverDiscoveryManager.vendorOf(Oid.valueOf(".1.3.6.1.4.1.10734.1.3.41")));
        assertEquals(Vendor.ANY, DriverDiscoveryManager.vendorOf(Oid.valueOf(".1.3.6.1.2.1.11.5")));
    }
}
