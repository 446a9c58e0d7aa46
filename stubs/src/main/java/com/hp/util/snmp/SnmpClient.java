// Stand-in for the controller platform's com.hp.util.snmp.SnmpClient: one SNMPv3 session over UDP,
// shared by every command processor that is handed it.
package com.hp.util.snmp;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OctetString;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpClient {
    private final USM usm;
    private final Snmp snmp;

    public SnmpClient() {
        SecurityProtocols.getInstance().addPredefinedProtocolSet(
                SecurityProtocols.SecurityProtocolSet.maxCompatibility);
        usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        try {
            snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
            snmp.listen();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Snmp getSession() {
        return snmp;
    }

    public USM getUsm() {
        return usm;
    }

    public void close() throws IOException {
        snmp.close();
    }
}
