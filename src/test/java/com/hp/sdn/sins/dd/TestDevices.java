/*
 * start launches one DeviceAgent per file in stubs/devices and creates the shared SnmpClient, both
 * once per JVM: the method is synchronized and guarded by client being null. processor calls start
 * itself, so tests need no setup step. OPS_KEY serves the switches, TP_KEY the TippingPoint, and
 * WRONG_KEY pairs the ops user with another authentication password, so the agents refuse it.
 */
package com.hp.sdn.sins.dd;

import com.hp.sdn.app.sentinel.model.SnmpKey;
import com.hp.sdn.sins.dd.stub.DeviceAgent;
import com.hp.util.ip.IpAddress;
import com.hp.util.snmp.SnmpClient;
import com.hp.util.snmp.command.SnmpCommandProcessor;
import com.hp.util.snmp.command.SnmpCredentials.AuthType;
import com.hp.util.snmp.command.SnmpCredentials.PrivType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * The device stand-ins of stubs/devices, started once per test JVM, and the keys they accept.
 */
public final class TestDevices {
    public static final IpAddress SWITCH_16 = IpAddress.valueOf("127.0.0.2");
    public static final IpAddress SWITCH_15 = IpAddress.valueOf("127.0.0.3");
    public static final IpAddress TIPPINGPOINT = IpAddress.valueOf("127.0.0.4");
    /** A loopback address where no device answers. */
    public static final IpAddress NO_DEVICE = IpAddress.valueOf("127.0.0.9");

    /**
     * 1000 ms timeout and 0 retries, so a failing request fails after a single attempt.
     */
    public static final SnmpKey OPS_KEY =
            SnmpKey.forSnmpV3("ops", "ops", "ops-auth-pass", AuthType.SHA, "ops-priv-pass", PrivType.AES128, 1000, 0);
    public static final SnmpKey TP_KEY =
            SnmpKey.forSnmpV3("tp", "tp", "tp-auth-pass", AuthType.MD5, "tp-priv-pass", PrivType.DES, 1000, 0);
    /**
     * Same user name as OPS_KEY but a different authentication password; the 500 ms timeout halves
     * the wait in the refused-key test.
     */
    public static final SnmpKey WRONG_KEY =
            SnmpKey.forSnmpV3("wrong", "ops", "not-the-pass", AuthType.SHA, "ops-priv-pass", PrivType.AES128, 500, 0);

    private static SnmpClient client;

    private TestDevices() {}

    public static synchronized void start() throws IOException {
        // client is assigned only after every file has started its agent, so it doubles as the
        // started flag.
        if (client == null) {
            try (Stream<Path> files = Files.list(Paths.get("stubs/devices"))) {
                // The cast lets a for-each run over the Stream while try-with-resources closes the
                // directory listing.
                for (Path file : (Iterable<Path>) files::iterator) {
                    DeviceAgent.start(file);
                }
            }
            client = new SnmpClient();
        }
    }

    public static SnmpCommandProcessor processor(IpAddress device, SnmpKey key) throws IOException {
        start();
        return new SnmpCommandProcessor(device, key.getSnmpCredentials(), key.getConnectionConfig(), client);
    }
}
