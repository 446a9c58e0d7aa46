// Stand-in for the network devices: a small SNMPv3 agent that serves one device on UDP port 161 of
// its own loopback address, from a plain data file. Lines of a data file:
//   address <ip>                                          the address the device answers on
//   user <name> <MD5|SHA> <auth password> <DES|AES128> <privacy password>
//   rowstatus <status column> [<ifIndex column>]          a RowStatus column of a table
//   <oid> <int|str|hex|oid|gauge|counter|counter64> <value>
// A set is kept. createAndGo(4) on a RowStatus column makes the row active(1) and, where the table
// names an ifIndex column, gives the row a fresh interface index; destroy(6) removes the row.
package com.hp.sdn.sins.dd.stub;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public final class DeviceAgent implements CommandResponder {
    private static final int SNMP_PORT = 161;
    private static final int ACTIVE = 1;
    private static final int CREATE_AND_GO = 4;
    private static final int DESTROY = 6;
    private static final OID IF_INDEX = new OID("1.3.6.1.2.1.2.2.1.1");

    private final TreeMap<OID, Variable> mib = new TreeMap<>();
    /** RowStatus column to the table's ifIndex column, or null. */
    private final Map<OID, OID> rowStatusColumns = new HashMap<>();

    private DeviceAgent() {}

    /** Starts the devices of the given data files; they serve until the JVM ends. */
    public static void main(String... dataFiles) throws Exception {
        for (String file : dataFiles) {
            System.out.println("Device of " + file + " serves on " + start(Paths.get(file)));
        }
        Thread.currentThread().join();
    }

    /** Starts the device of one data file and gives the address it serves on. */
    public static String start(Path dataFile) throws IOException {
        DeviceAgent agent = new DeviceAgent();
        String address = null;
        List<UsmUser> users = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile)) {
            String[] f = line.trim().split("\\s+", 3);
            if (f[0].isEmpty() || f[0].startsWith("#")) {
                continue;
            }
            switch (f[0]) {
                case "address":
                    address = f[1];
                    break;
                case "user":
                    String[] u = line.trim().split("\\s+");
                    users.add(new UsmUser(new OctetString(u[1]), "MD5".equals(u[2]) ? AuthMD5.ID : AuthSHA.ID,
                            new OctetString(u[3]), "DES".equals(u[4]) ? PrivDES.ID : PrivAES128.ID, new OctetString(u[5])));
                    break;
                case "rowstatus":
                    agent.rowStatusColumns.put(new OID(f[1]), f.length > 2 ? new OID(f[2]) : null);
                    break;
                default:
                    agent.mib.put(new OID(f[0]), parse(f[1], f.length > 2 ? f[2] : ""));
            }
        }
        SecurityProtocols.getInstance().addPredefinedProtocolSet(
                SecurityProtocols.SecurityProtocolSet.maxCompatibility);
        USM usm = new USM(SecurityProtocols.getInstance(),
                new OctetString(MPv3.createLocalEngineID(new OctetString(address))), 0);
        users.forEach(usm::addUser);
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        Snmp snmp = new Snmp(dispatcher,
                new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(address), SNMP_PORT)));
        snmp.addCommandResponder(agent);
        snmp.listen();
        return address;
    }

    private static Variable parse(String type, String value) {
        switch (type) {
            case "int":
                return new Integer32(Integer.parseInt(value));
            case "str":
                return new OctetString(value);
            case "hex":
                return OctetString.fromHexString(value);
            case "oid":
                return new OID(value);
            case "gauge":
                return new Gauge32(Long.parseLong(value));
            case "counter":
                return new Counter32(Long.parseLong(value));
            case "counter64":
                return new Counter64(Long.parseUnsignedLong(value));
            default:
                throw new IllegalArgumentException("Unknown type " + type);
        }
    }

    @Override
    public synchronized <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        List<VariableBinding> out = new ArrayList<>();
        List<? extends VariableBinding> in = request.getVariableBindings();
        switch (request.getType()) {
            case PDU.GET:
                in.forEach(vb -> out.add(get(vb.getOid())));
                break;
            case PDU.GETNEXT:
                in.forEach(vb -> out.add(next(vb.getOid())));
                break;
            case PDU.GETBULK:
                int nonRepeaters = Math.min(request.getNonRepeaters(), in.size());
                in.subList(0, nonRepeaters).forEach(vb -> out.add(next(vb.getOid())));
                List<OID> cursors = new ArrayList<>();
                in.subList(nonRepeaters, in.size()).forEach(vb -> cursors.add(vb.getOid()));
                for (int r = 0; r < request.getMaxRepetitions() && !cursors.isEmpty(); r++) {
                    for (int i = 0; i < cursors.size(); i++) {
                        VariableBinding vb = next(cursors.get(i));
                        out.add(vb);
                        cursors.set(i, vb.getOid());
                    }
                }
                break;
            // Every set is stored and echoed with noError, whatever the object, its type, or
            // whether it existed before. A real SNMP agent checks each binding and can refuse it
            // with errors such as notWritable, noCreation or wrongType.
            case PDU.SET:
                in.forEach(vb -> out.add(set(vb)));
                break;
            default:
                return;
        }
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(PDU.noError);
        response.setErrorIndex(0);
        response.setVariableBindings(out);
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            System.err.println("Cannot answer " + event.getPeerAddress() + ": " + e);
        }
        event.setProcessed(true);
    }

    private VariableBinding get(OID oid) {
        Variable value = mib.get(oid);
        if (value != null) {
            return new VariableBinding(oid, value);
        }
        // an absent instance of a known object is noSuchInstance, anything else noSuchObject
        OID object = new OID(oid.getValue(), 0, oid.size() - 1);
        OID known = mib.ceilingKey(object);
        return new VariableBinding(oid, known != null && known.startsWith(object) ? Null.noSuchInstance : Null.noSuchObject);
    }

    private VariableBinding next(OID oid) {
        Map.Entry<OID, Variable> e = mib.higherEntry(oid);
        return e == null ? new VariableBinding(oid, Null.endOfMibView) : new VariableBinding(e.getKey(), e.getValue());
    }

    private VariableBinding set(VariableBinding vb) {
        for (Map.Entry<OID, OID> rs : rowStatusColumns.entrySet()) {
            OID column = rs.getKey();
            if (vb.getOid().startsWith(column) && vb.getOid().size() > column.size()) {
                OID index = new OID(vb.getOid().getValue(), column.size(), vb.getOid().size() - column.size());
                // createAndGo is accepted even for a row that already exists, which is reset to
                // active. Under the RowStatus rules such a set is refused with inconsistentValue.
                if (vb.getVariable().toInt() == CREATE_AND_GO) {
                    mib.put(vb.getOid(), new Integer32(ACTIVE));
                    if (rs.getValue() != null) {
                        mib.put(new OID(rs.getValue()).append(index), new Integer32(freshIfIndex(rs.getValue())));
                    }
                } else if (vb.getVariable().toInt() == DESTROY) {
                    OID entry = new OID(column.getValue(), 0, column.size() - 1);
                    mib.keySet().removeIf(k -> k.startsWith(entry) && k.size() == column.size() + index.size()
                            && k.rightMostCompare(index.size(), vb.getOid()) == 0);
                } else {
                    mib.put(vb.getOid(), vb.getVariable());
                }
                return vb;
            }
        }
        mib.put(vb.getOid(), vb.getVariable());
        return vb;
    }

    private int freshIfIndex(OID ifIndexColumn) {
        int max = 0;
        for (Map.Entry<OID, Variable> e : mib.entrySet()) {
            if (e.getKey().startsWith(IF_INDEX) || e.getKey().startsWith(ifIndexColumn)) {
                max = Math.max(max, e.getValue().toInt());
            }
        }
        return max + 1;
    }
}
