/*
 * Exercises DriverDiscoveryManager.getDriver end to end against the SNMP test devices, with the
 * keys held in the test Cassandra by a real SnmpKeyManager. Setup order matters: Cassandra and the
 * devices start first, then the key store is emptied and filled with three keys, and only then is
 * the key service bound and the manager activated. Teardown runs in reverse. Each test asks for a
 * driver by device address and interface. It then checks the handler class, its address, and
 * values the handler reads from the device.
 */
package com.hp.sdn.sins.dd.impl;

import static com.hp.sdn.sins.dd.TestDevices.NO_DEVICE;
import static com.hp.sdn.sins.dd.TestDevices.OPS_KEY;
import static com.hp.sdn.sins.dd.TestDevices.SWITCH_16;
import static com.hp.sdn.sins.dd.TestDevices.TIPPINGPOINT;
import static com.hp.sdn.sins.dd.TestDevices.TP_KEY;
import static com.hp.sdn.sins.dd.TestDevices.WRONG_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.hp.api.NotFoundException;
import com.hp.sdn.sins.dd.Driver;
import com.hp.sdn.sins.dd.TestCassandra;
import com.hp.sdn.sins.dd.TestDevices;
import com.hp.sdn.sins.dd.driver.DeviceInfoDriver;
import com.hp.sdn.sins.dd.driver.HPDeviceInfoDriver;
import com.hp.sdn.sins.dd.driver.TPDeviceInfoDriver;
import com.hp.sdn.sins.dd.driver.TunTapDriver;
import com.hp.sdn.sins.dd.driver.impl.DeviceInfoHandler;
import com.hp.sdn.sins.dd.driver.impl.HPDeviceInfoHandler;
import com.hp.sdn.sins.dd.driver.impl.HPTunTapHandler;
import com.hp.util.ip.IpAddress;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * getDriver through the components as the platform joins them, with the keys in Cassandra.
 */
public class DriverDiscoveryManagerTest {
    private static SnmpKeyManager keys;
    private static DriverDiscoveryManager discovery;

    @BeforeClass
    public static void activate() throws Exception {
        TestCassandra.start();
        TestDevices.start();
        keys = SnmpKeyManagerTest.activeManager();
        // The key store in Cassandra is shared with other test classes, so leftover keys are
        // removed to leave exactly these three.
        keys.getSnmpKeys().forEach(k -> keys.removeSnmpKey(k.getEntryId()));
        keys.addSnmpKey(WRONG_KEY);
        keys.addSnmpKey(OPS_KEY);
        keys.addSnmpKey(TP_KEY);
        discovery = new DriverDiscoveryManager();
        // The key service is bound before activate, the order the class comment names for the
        // platform.
        discovery.bindKeyService(keys);
        discovery.activate();
    }

    @AfterClass
    public static void deactivate() throws Exception {
        discovery.deactivate();
        keys.getSnmpKeys().forEach(k -> keys.removeSnmpKey(k.getEntryId()));
        keys.deactivate();
    }

    /**
     * Checks the exact handler class, not only the interface, and that the driver was built for
     * the requested address.
     */
    private static void assertDriver(Class<?> impl, IpAddress ip, Driver driver) {
        assertEquals(impl, driver.getClass());
        assertEquals(ip, driver.getIpAddress());
    }

    @Test
    public void hpSwitchGetsTheHpDriversAndTheAnyVendorOnes() throws NotFoundException {
        assertDriver(HPTunTapHandler.class, SWITCH_16, discovery.getDriver(SWITCH_16, TunTapDriver.class));
        assertDriver(HPDeviceInfoHandler.class, SWITCH_16, discovery.getDriver(SWITCH_16, HPDeviceInfoDriver.class));
        // The registry has no HP binding for DeviceInfoDriver, yet this HP device gets the
        // ANY-bound DeviceInfoHandler. getDriver therefore falls back to ANY where the registry
        // alone does not.
        DeviceInfoDriver info = discovery.getDriver(SWITCH_16, DeviceInfoDriver.class);
        assertDriver(DeviceInfoHandler.class, SWITCH_16, info);
        // The name is read from the device, so this shows that one of the stored keys got an
        // answer.
        assertEquals("switch-16", info.getSysName());
    }

    @Test
    public void tippingPointHasNoTunnelDriver() throws NotFoundException {
        // TPDeviceInfoDriver is bound to ANY and serves this device. TunTapDriver is bound only to
        // HP, so asking for it must throw NotFoundException.
        assertEquals(Arrays.asList(12, 34, 56, 7),
                discovery.getDriver(TIPPINGPOINT, TPDeviceInfoDriver.class).getNpStatsTiersUtilPercent());
        try {
            discovery.getDriver(TIPPINGPOINT, TunTapDriver.class);
            fail();
        } catch (NotFoundException expected) {
        }
    }

    @Test(expected = NotFoundException.class)
    public void noKeyAnswersWhereNoDeviceIs() throws NotFoundException {
        // Nothing answers at this address with any key, so getDriver must throw rather than return
        // null.
        discovery.getDriver(NO_DEVICE, DeviceInfoDriver.class);
    }
}
