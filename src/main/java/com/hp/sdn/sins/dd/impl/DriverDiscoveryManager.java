/*
 * Declarative-service component: activate builds the driver registry by scanning DRIVER_PKG,
 * creates one SnmpClient, and creates a KeyFinder that draws keys from the bound SnmpKeyService.
 * getDriver needs activate to have run first. It finds a working key, builds one command
 * processor, reads sysObjectID through it, maps that to a vendor, and looks up a driver class for
 * the vendor and interface name, falling back to Vendor.ANY. It then constructs that class with
 * the same processor. deactivate closes the shared client.
 */
package com.hp.sdn.sins.dd.impl;

import com.hp.api.NotFoundException;
import com.hp.sdn.app.sentinel.model.SnmpKey;
import com.hp.sdn.sins.dd.Driver;
import com.hp.sdn.sins.dd.DriverDiscoveryService;
import com.hp.sdn.sins.dd.SnmpKeyService;
import com.hp.sdn.sins.dd.driver.impl.DeviceInfoHandler;
import com.hp.sdn.sins.lib.snmp.Utils;
import com.hp.util.ip.IpAddress;
import com.hp.util.snmp.SnmpClient;
import com.hp.util.snmp.command.Oid;
import com.hp.util.snmp.command.SnmpCommandProcessor;

import java.io.IOException;

import org.apache.felix.scr.annotations.Activate;
import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Deactivate;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the driver of a device: the stored SNMP key it answers to, its vendor from sysObjectID,
 * and the implementation bound to that vendor (else to Vendor.ANY) for the asked interface.
 */
@Component
@Service
public class DriverDiscoveryManager implements DriverDiscoveryService {

    private static final Logger LOG = LoggerFactory.getLogger(DriverDiscoveryManager.class.getName());

    private static final String DRIVER_PKG = "com.hp.sdn.sins.dd.driver.impl";
    private static final String ENTERPRISES = ".1.3.6.1.4.1";

    /**
     * Set through bindKeyService and unbindKeyService. activate hands the reference held at that
     * moment to KeySupplier, so later rebinding of this field does not reach the KeyFinder.
     */
    @Reference(referenceInterface = SnmpKeyService.class)
    private SnmpKeyService keyService;

    private DriverRegistry registry;
    private SnmpClient client;
    private KeyFinder keyFinder;

    @Activate
    protected void activate() {
        registry = new DynamicDriverLoader(DRIVER_PKG, getClass().getClassLoader()).get();
        client = new SnmpClient();
        keyFinder = new KeyFinder(new KeySupplier(keyService), client);
        LOG.info("Activated driver discovery service");
    }

    @Deactivate
    protected void deactivate() throws IOException {
        client.close();
        LOG.info("Deactivated driver discovery service");
    }

    @Override
    public <T extends Driver> T getDriver(IpAddress ip, Class<T> type) throws NotFoundException {
        // Null means no stored key got an answer from the device.
        final SnmpKey key = keyFinder.get(ip);
        if (key == null) {
            throw new NotFoundException("No stored SNMP key answers at " + ip);
        }
        final SnmpCommandProcessor scp;
        try {
            // A processor that cannot be built is reported as NotFoundException, with the
            // IOException text in the message.
            scp = new SnmpCommandProcessor(ip, key.getSnmpCredentials(), key.getConnectionConfig(), client);
        } catch (IOException e) {
            throw new NotFoundException("Cannot reach " + ip + ": " + e);
        }
        // The same processor reads sysObjectID here and is then handed to the driver, so both use
        // the key found above.
        final Vendor vendor = vendorOf(new DeviceInfoHandler(ip, scp).getSysObjId());
        // Drivers are looked up by vendor and interface class name, and the vendor-specific entry
        // wins over Vendor.ANY.
        Class<? extends Driver> cls = registry.getDriver(vendor, type.getName());
        if (cls == null) {
            cls = registry.getDriver(Vendor.ANY, type.getName());
        }
        if (cls == null) {
            throw new NotFoundException("No " + type.getName() + " driver for " + vendor + " device " + ip);
        }
        try {
            // getConstructor finds public constructors only, so every driver class needs a public
            // (IpAddress, SnmpCommandProcessor) constructor; otherwise the reflective failure
            // becomes an IllegalStateException. cast throws ClassCastException if the class is not
            // a T.
            return type.cast(cls.getConstructor(IpAddress.class, SnmpCommandProcessor.class).newInstance(ip, scp));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build driver " + cls.getName(), e);
        }
    }

    /** Enterprise 11 is HP, 25506 is H3C; any other sysObjectID gives ANY. */
    static Vendor vendorOf(Oid sysObjId) {
        // For ".1.3.6.1.4.1.11.2.3", removing the dot and splitting gives arcs 1,3,6,1,4,1,11,…,
        // so arcs[6] is "11" and the vendor is HP. Exactly ".1.3.6.1.4.1" fails the check that
        // needs a trailing dot, which keeps arcs[6] from being read past the end.
        final String[] arcs = Utils.rmdot(sysObjId.getId()).split("\\.");
        final String enterprise = sysObjId.getId().startsWith(ENTERPRISES + ".") ? arcs[6] : "";
        switch (enterprise) {
            case "11":
                return Vendor.HP;
            case "25506":
                return Vendor.H3C;
            default:
                return Vendor.ANY;
        }
    }

    protected void bindKeyService(final SnmpKeyService service) {
        this.keyService = service;
    }

    /**
     * Clears only when the departing service is the one held, so binding a new service before
     * unbinding the old one keeps the new one.
     */
    protected void unbindKeyService(final SnmpKeyService service) {
        if (this.keyService == service) {
            this.keyService = null;
        }
    }
}
