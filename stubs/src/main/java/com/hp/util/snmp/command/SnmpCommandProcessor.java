// Stand-in for the controller platform's com.hp.util.snmp.command.SnmpCommandProcessor: runs a list
// of commands against one device with SNMPv3 (USM, authPriv) over UDP port 161.
package com.hp.util.snmp.command;

import com.hp.api.Result;
import com.hp.util.ip.IpAddress;
import com.hp.util.snmp.SnmpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

public class SnmpCommandProcessor {
    private static final int SNMP_PORT = 161;

    private final IpAddress device;
    private final SnmpClient client;
    private final UsmUser user;
    private final UserTarget<UdpAddress> target = new UserTarget<>();
    private final long keyTimeout;

    public SnmpCommandProcessor(IpAddress device, SnmpCredentials credentials,
                                SnmpConnectionConfig connection, SnmpClient client) throws IOException {
        this.device = device;
        this.client = client;
        this.user = new UsmUser(new OctetString(credentials.getUserName()),
                credentials.getAuthType() == SnmpCredentials.AuthType.MD5 ? AuthMD5.ID : AuthSHA.ID,
                new OctetString(credentials.getAuthPassword()),
                credentials.getPrivType() == SnmpCredentials.PrivType.DES ? PrivDES.ID : PrivAES128.ID,
                new OctetString(credentials.getPrivPassword()));
        target.setAddress(new UdpAddress(device.toInetAddress(), SNMP_PORT));
        target.setVersion(SnmpConstants.version3);
        target.setSecurityLevel(SecurityLevel.AUTH_PRIV);
        target.setSecurityName(user.getSecurityName());
        target.setRetries(connection.getRetries());
        keyTimeout = connection.getTimeoutMs();
    }

    /**
     * Sends the sets in one SET, the gets in one GET and walks each subtree with GETNEXT. On success
     * every command holds its value; no PDU waits longer than the given timeout.
     */
    public Result<Void, SnmpErrorDescriptor, Void> executeSynchronously(List<Command<Oid>> commands, long timeout) {
        List<VariableBinding> sets = new ArrayList<>();
        List<VariableBinding> getVbs = new ArrayList<>();
        List<SnmpReadCommand<?>> gets = new ArrayList<>();
        List<SnmpReadListCommand<?>> walks = new ArrayList<>();
        for (Command<Oid> c : commands) {
            if (c instanceof SnmpWriteCommand) {
                sets.add(new VariableBinding(toOid(c.getId()), ((SnmpWriteCommand<?>) c).getValue()));
            } else if (c instanceof SnmpReadCommand) {
                gets.add((SnmpReadCommand<?>) c);
                getVbs.add(new VariableBinding(toOid(c.getId())));
            } else {
                walks.add((SnmpReadListCommand<?>) c);
            }
        }
        try {
            synchronized (client) {
                target.setTimeout(Math.min(timeout, keyTimeout));
                client.getUsm().removeAllUsers(user.getSecurityName());
                client.getUsm().addUser(user);
                if (!sets.isEmpty()) {
                    send(PDU.SET, sets);
                }
                if (!gets.isEmpty()) {
                    PDU resp = send(PDU.GET, getVbs);
                    for (int i = 0; i < gets.size(); i++) {
                        if (resp.get(i).isException()) {
                            throw new Failure(SnmpError.RESPONSE_PDU_VARBIND_ERROR, resp.get(i).toString());
                        }
                        gets.get(i).fill(resp.get(i).getVariable());
                    }
                }
                for (SnmpReadListCommand<?> walk : walks) {
                    walk(walk);
                }
            }
            return new Result<>(Result.CompletionState.SUCCESS, null);
        } catch (Failure f) {
            return new Result<>(Result.CompletionState.FAILURE, new SnmpErrorDescriptor(f.error, f));
        } catch (IOException | RuntimeException e) {
            return new Result<>(Result.CompletionState.FAILURE, new SnmpErrorDescriptor(SnmpError.UNKNOWN_ERROR, e));
        }
    }

    private void walk(SnmpReadListCommand<?> walk) throws IOException {
        OID root = toOid(walk.getId());
        OID cur = root;
        while (true) {
            VariableBinding vb = send(PDU.GETNEXT, List.of(new VariableBinding(cur))).get(0);
            // endOfMibView or the first object past the subtree ends the walk
            if (vb.isException() || !vb.getOid().startsWith(root)) {
                return;
            }
            cur = vb.getOid();
            walk.add(Oid.valueOf(cur.toDottedString()), vb.getVariable());
        }
    }

    private PDU send(int type, List<VariableBinding> vbs) throws IOException {
        ScopedPDU pdu = new ScopedPDU();
        pdu.setType(type);
        pdu.addAll(vbs);
        ResponseEvent<UdpAddress> ev = client.getSession().send(pdu, target);
        PDU resp = ev.getResponse();
        if (resp == null) {
            throw new Failure(SnmpError.TIMEOUT, "No response from " + device
                    + (ev.getError() == null ? "" : ": " + ev.getError()));
        }
        if (resp.getType() == PDU.REPORT) {
            throw new Failure(SnmpError.AUTHENTICATION_ERROR, device + " refused the key: " + resp.getVariableBindings());
        }
        if (resp.getErrorStatus() != PDU.noError) {
            throw new Failure(SnmpError.RESPONSE_PDU_ERROR, resp.getErrorStatusText() + " at varbind " + resp.getErrorIndex());
        }
        return resp;
    }

    private static OID toOid(Oid oid) {
        return new OID(oid.getId().substring(1));
    }

    private static final class Failure extends IOException {
        private static final long serialVersionUID = 1L;
        private final SnmpError error;

        Failure(SnmpError error, String message) {
            super(message);
            this.error = error;
        }
    }
}
