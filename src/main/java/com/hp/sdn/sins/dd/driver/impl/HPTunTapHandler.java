/*
 * Creates, removes, checks and lists GRE tunnel rows on the device at targetIP over SNMP, and
 * answers questions about the interface that holds targetIP. Each operation takes a builder from
 * bf and runs the built commands synchronously through scp with a 3 second limit. After success it
 * reads the value back from the same command object it built. A tunnel row is addressed by the
 * instance suffix that createOidInst builds, and tunFromOid parses that suffix back out of walked
 * OIDs. Most failures throw SnmpException, but the OOBM and VLAN reads fall back to false or -1
 * when their last read fails.
 */
package com.hp.sdn.sins.dd.driver.impl;

import com.google.common.base.Supplier;
import com.hp.api.Result;
import com.hp.sdn.sins.dd.SnmpException;
import com.hp.sdn.sins.dd.anno.impl.DriverImpl;
import com.hp.sdn.sins.dd.driver.HpTunTapDriver;
import com.hp.sdn.sins.dd.driver.TunTapDriver;
import com.hp.sdn.sins.dd.impl.Vendor;
import com.hp.sdn.sins.lib.GRETunnel;
import com.hp.sdn.sins.lib.Tunnel;
import com.hp.sdn.sins.lib.snmp.BuilderFactory;
import com.hp.sdn.sins.lib.snmp.SnmpRequestBuilder;
import com.hp.sdn.sins.lib.snmp.Utils;
import com.hp.util.ip.IpAddress;
import com.hp.util.snmp.command.Command;
import com.hp.util.snmp.command.Oid;
import com.hp.util.snmp.command.SnmpCommandProcessor;
import com.hp.util.snmp.command.SnmpError;
import com.hp.util.snmp.command.SnmpErrorDescriptor;
import com.hp.util.snmp.command.SnmpReadCommand;
import com.hp.util.snmp.command.SnmpReadListCommand;
import com.hp.util.tuple.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class uses SNMP to talk to HP devices and provide device driver handler
 * implementations. The methods are broadly organized into OOBM and tunnel specific categories.
 *
 */
@DriverImpl(vendor = Vendor.HP, iface = TunTapDriver.class)
public class HPTunTapHandler implements HpTunTapDriver {

    private static final Logger log = LoggerFactory.getLogger(HPTunTapHandler.class.getName());

    private static final String E_TUN_CREATE = "Tunnel creation failure";
    private final IpAddress targetIP;
    private final SnmpCommandProcessor scp;
    /**
     * Limit in milliseconds (3000) passed to every executeSynchronously call here.
     */
    private final Long DEFAULT_TIMEOUT = 3 * 1000L;
    private static final String OOBM_IFDESC = "oobm";
    /**
     * Used with matches(), so the whole description must fit: "VLAN20" gives 20, but "VLAN20 x"
     * does not match.
     */
    private static final Pattern vlanPat = Pattern.compile("VLAN(\\d+)");
    /**
     * A builder is fetched from this per request, and setBuilderFactory can replace it.
     */
    private Supplier<? extends SnmpRequestBuilder> bf;

    public HPTunTapHandler(IpAddress targetIP, SnmpCommandProcessor scp) {
        this.targetIP = targetIP;
        this.scp = scp;
        this.bf = new BuilderFactory();
    }

    /**
     * Sets row status CREATE_AND_GO and the service type in one request, then reads the new row's
     * ifIndex. It returns null when that index reads as 0 and throws when the set fails. GRE
     * encapsulation is used for every type.
     */
    private Tunnel createTunnel(IpAddress ep1, IpAddress ep2, long greKey, Utils.TunnelType type) {
        Tunnel tun = null;
        String tunInst = createOidInst(ep1, ep2, Utils.EncapType.GRE, greKey);

        Oid tunCfgStatus = Oid.valueOf(Utils.join(Mibs.tunnelStatus, tunInst));
        Oid tunServiceType = Oid.valueOf(Utils.join(Mibs.hpicf_Service_TunnelType, tunInst));

        List<Command<Oid>> cmdLst = bf.get().set(tunCfgStatus, Utils.RowStatus.class, Utils.RowStatus.CREATE_AND_GO)
                                             .set(tunServiceType, Utils.TunnelType.class, type)
                                             .build();

        Result<Void, SnmpErrorDescriptor, Void> res = scp.executeSynchronously(cmdLst, DEFAULT_TIMEOUT);

        if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
            // This second request throws on its own failure, so a created row whose index cannot
            // be read surfaces as an exception rather than null.
            int idx = tunnelIfIndex(tunInst);
            if (idx != 0) {
                tun = new GRETunnel(targetIP, ep1, ep2, idx, greKey);

                log.info("Tunnel created From:{} To:{} ifIndex:{} greKey:{}", ep1, ep2, idx, greKey);
            }
        } else {
            log.error("Tunnel creation failed From:{} To:{} greKey:{} type:{}", ep1, ep2, greKey, type);

            throw SnmpException.exceptionFor(E_TUN_CREATE, res.getError());
        }

        return tun;
    }

    @Override
    public Tunnel createSITunnel(IpAddress ep1, IpAddress ep2, long greKey) throws SnmpException {
        return createTunnel(ep1, ep2, greKey, Utils.TunnelType.INTERCEPT);
    }

    @Override
    public Tunnel createTapTunnel(IpAddress ep1, IpAddress ep2, long greKey) throws SnmpException {
        return createTunnel(ep1, ep2, greKey, Utils.TunnelType.TAP);
    }

    /**
     * Reads the tunnelIfIndex column for one row instance. The value is returned as read, so 0 is
     * possible, and a failed read throws.
     */
    int tunnelIfIndex(String tuninst) {
        int idx = 0;
        Oid tunIdx = Oid.valueOf(Utils.join(Mibs.tunnelIfIndex, tuninst));
        List<Command<Oid>> cmdLst = bf.get().get(tunIdx, Integer.class).build();
        Result <Void, SnmpErrorDescriptor, Void> res = scp.executeSynchronously(cmdLst, DEFAULT_TIMEOUT);

        if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
            // Executing the list fills in the command's value, and the single command sits at
            // position 0.
            SnmpReadCommand<Integer> respCmd = (SnmpReadCommand<Integer>) cmdLst.get(0);
            idx = respCmd.get();
        } else {
            log.error("Unable to find IfIndex for SNMP inst:{}", tuninst);

            throw SnmpException.exceptionFor("Tunnel find index failed", res.getError());
        }

        return idx;
    }

    @Override
    public void destroyTunnel(Tunnel tun) throws SnmpException {
        // Tunnels of any other encapsulation are left untouched and no error is raised.
        if (tun.encapType() == Tunnel.EncapType.GRE) {
            String inst = createOidInst(tun.localEndPoint(), tun.remoteEndPoint(),
                    Utils.EncapType.GRE,((GRETunnel)tun).greKey());
            // Writing DESTROY to the status column of the row built from the tunnel's endpoints
            // and key removes that row.
            Oid tunDel = Oid.valueOf(Utils.join(Mibs.tunnelStatus, inst));
            List<Command<Oid>> destroyCmd = bf.get().set(tunDel, Utils.RowStatus.class, Utils.RowStatus.DESTROY)
                                    .build();
            Result<Void, SnmpErrorDescriptor, Void> res = scp.executeSynchronously(destroyCmd, DEFAULT_TIMEOUT);
            if (res.getCompletionState() != Result.CompletionState.SUCCESS) {
               throw SnmpException.exceptionFor("Tunnel removal failed", res.getError());
            }
        }
    }

    /**
     * True only when the row status reads ACTIVE; any other status, or no row, gives false. A
     * failed read throws SnmpException, which is unchecked since this method does not declare it.
     */
    @Override
    public boolean tunnelExists(IpAddress ep1, IpAddress ep2, long greKey) {
        String inst = createOidInst(ep1, ep2, Utils.EncapType.GRE, greKey);
        Oid oid = Oid.valueOf(Utils.join(Mibs.tunnelStatus, inst));
        List<Command<Oid>> cmd = bf.get().get(oid, Utils.RowStatus.class).build();
        Result<Void, SnmpErrorDescriptor, Void> res = scp.executeSynchronously(cmd, DEFAULT_TIMEOUT);
        if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
           SnmpReadCommand<Utils.RowStatus> respCmd = (SnmpReadCommand<Utils.RowStatus>) cmd.get(0);
           Utils.RowStatus rs = respCmd.get();
           return rs == Utils.RowStatus.ACTIVE;
        }
        else if (res.getError() != null && res.getError().getError() == SnmpError.RESPONSE_PDU_VARBIND_ERROR) {
            // a varbind error means the device has no such row
            return false;
        }
        else {
            throw SnmpException.exceptionFor("Tunnel exists check failed", res.getError());
        }
    }

    @Override
    public List<Tunnel> getTunnels() {
        // Walking the tunnelIfIndex column gives one pair per row: the full OID, whose suffix is
        // the row index, and the ifIndex value.
        Oid oid = Oid.valueOf(Mibs.tunnelIfIndex);
        List<Command<Oid>> cmd = bf.get().walk(oid, Integer.class).build();
        Result<Void, SnmpErrorDescriptor, Void> res = scp.executeSynchronously(cmd, DEFAULT_TIMEOUT);
        if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
            SnmpReadListCommand<Integer> rawResp = (SnmpReadListCommand<Integer>) cmd.get(0);
            List<Tunnel> tunnels = new ArrayList<>();
            List<Pair<Oid, Integer>> rows = rawResp.get();
            for (Pair<Oid, Integer> row : rows) {
                // Rows that tunFromOid rejects are logged and skipped, so the list can be shorter
                // than the walk.
                Tunnel t = tunFromOid(row.getFirst(), row.getSecond());
                if (null != t) {
                    tunnels.add(t);
                } else {
                    log.error("Skipping invalid OID:{} Value:{} ", row.getFirst(), row.getSecond());
                }
            }

            return tunnels;
        }

        throw SnmpException.exceptionFor("Tunnel enumeration failed " + targetIP, res.getError());
    }

    /**
     * Returns null for a null or negative ifIndex, an OID too short for an IPv4 row or not as long
     * as its address length arc gives, an unparseable address or a non-numeric key. An ifIndex of
     * 0 is accepted here.
     */
    private static Tunnel tunFromOid(Oid oid, Integer ifIndex) {
        if (null == ifIndex || ifIndex < 0) {
            return null;
        }
        // Row index after the column OID: addrType.len.localIp.len.remoteIp.encap.greKey
        final short TOT_LEN = 26;
        // 13 column arcs + type + len + 4 local + len + 4 remote + encap + key = 26 for IPv4, with
        // arr[0] as the first arc. That puts the local address bytes at index 15 and the remote ones
        // after them and their length arc (index 20 for IPv4); an IPv6 row has 16 arcs per address.
        final short LIP_IDX = 15;
        String oidStr = Utils.rmdot(oid.getId());
        String []arr = oidStr.split("\\.");
        if (arr.length < TOT_LEN) {
            return null;
        }
        // The arc before the local address is its byte count. For IPv4, arr[14] = 4, so RIP_IDX =
        // 15 + 4 + 1 = 20 and the length must be 20 + 4 + 2 = 26. For IPv6, 16 gives RIP_IDX = 32
        // and a length of 50.
        final int len = Integer.parseInt(arr[LIP_IDX - 1]), RIP_IDX = LIP_IDX + len + 1;
        if (arr.length != RIP_IDX + len + 2) {
            return null;
        }
        IpAddress lip = toIp(ipText(arr, LIP_IDX, len));
        IpAddress rip = toIp(ipText(arr, RIP_IDX, len));
        // Long.MAX_VALUE marks an unparsed key, so a row whose key really is Long.MAX_VALUE is
        // also rejected.
        long key = Long.MAX_VALUE;
        try {
            key = Long.parseLong(arr[arr.length-1]);
        } catch (NumberFormatException ignored) {
        }

        if (lip != null && rip != null && key != Long.MAX_VALUE) {
            // The local address fills the first argument too, where createTunnel passes targetIP.
            return new GRETunnel(lip, lip, rip, ifIndex, key);
        }

        return null;
    }

    /**
     * The address literal of the len byte arcs from arr[from]: dotted for IPv4, hex groups for IPv6.
     */
    private static String ipText(String[] arr, int from, int len) {
        // Any length other than 16 is joined arc by arc as a dotted address.
        if (len != 16) {
            return String.join(".", Arrays.copyOfRange(arr, from, from + len));
        }
        String[] groups = new String[8];
        for (int i = 0; i < 8; i++) {
            // Each pair of byte arcs forms one group, e.g. arcs 32 and 1 give 32*256+1 = 8193,
            // which is "2001". Groups carry no zero padding, so bytes 0,0 give "0".
            groups[i] = Integer.toHexString(Integer.parseInt(arr[from + 2 * i]) * 256 + Integer.parseInt(arr[from + 2 * i + 1]));
        }
        return String.join(":", groups);
    }

    /**
     * Any RuntimeException while parsing becomes null, which tunFromOid treats as an invalid row.
     */
    private static IpAddress toIp(String str) {
        IpAddress ret;
        try {
            ret = IpAddress.valueOf(str);
        } catch (RuntimeException ignored) {
            ret = null;
        }
        return ret;
    }

    /**
     * Finds the interface that holds ip, then reads its ifName and is true only when the name
     * starts with "oobm". A failed ifName read gives false, while a failed index lookup throws
     * from getIpIfIndex.
     */
    private boolean isDeviceConnectedViaOOBM(IpAddress ip) throws SnmpException {
        boolean ret = false;
        int ifIdx = getIpIfIndex(ip);
        Oid ifName = Oid.valueOf(Utils.join(Mibs.ifName, Integer.toString(ifIdx)));
        List<Command<Oid>> cmd = bf.get().get(ifName, String.class).build();
        Result<Void, SnmpErrorDescriptor, Void> res = scp.executeSynchronously(cmd, DEFAULT_TIMEOUT);
        // The reference is taken before execution, and the value is read only after success.
        SnmpReadCommand<String> rcmd = (SnmpReadCommand<String>) cmd.get(0);
        if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
            String ifdesc = rcmd.get();
            ret = ifdesc.startsWith(OOBM_IFDESC);
        }

        return ret;
    }

    /**
     * Looks up ipAdEntIfIndex, indexed by the text of ip. A failed read throws, so the -1 start
     * value is never returned.
     */
    int getIpIfIndex(IpAddress ip) throws SnmpException {
        int ifIndex = -1;
        Oid ipIndex = Oid.valueOf(Utils.join(Mibs.ipAdEntIfIndex,ip.toString()));
        List<Command<Oid>> getIdx = bf.get().get(ipIndex, Integer.class).build();
        Result<Void, SnmpErrorDescriptor, Void> res = scp.executeSynchronously(getIdx, DEFAULT_TIMEOUT);
        if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
            SnmpReadCommand<Integer> rcmd = (SnmpReadCommand<Integer>) getIdx.get(0);
            ifIndex = rcmd.get();
        } else {
            log.error("Cannot find ipAdEntIfIndex for {} on {}", ip, targetIP);
            throw SnmpException.exceptionFor("Cannot find ifindex of IP" + ip, res.getError());
        }

        return ifIndex;
    }

    @Override
    public boolean isDeviceConnectedViaOOBM() throws SnmpException {
       return isDeviceConnectedViaOOBM(targetIP);
    }

    /**
     * Reads ifDescr of the interface holding targetIP and turns it into a VLAN id through
     * parseVid. The result is -1 when that read fails or the description has neither form.
     */
    @Override
    public int getControllerVlanId() throws SnmpException {
       int vid = -1;
       int ifIdx = getIpIfIndex(targetIP);
       List<Command<Oid>> cmd = bf.get().get(Oid.valueOf(Utils.join(Mibs.ifDescr,
               Integer.toString(ifIdx))), String.class).build();

       SnmpReadCommand<String> rcmd = (SnmpReadCommand<String>) cmd.get(0);
       Result<Void, SnmpErrorDescriptor, Void> res = scp.executeSynchronously(cmd, DEFAULT_TIMEOUT);
       if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
           String ifDesc = rcmd.get();
           vid = parseVid(ifDesc);
       }

       return vid;
    }

    private int parseVid(String str) {
        int vid = -1;
        if (str == null || str.isEmpty()) {
            return vid;
        }
        // The default VLAN is reported by name, so it maps to id 1 here.
        if (str.equals("DEFAULT_VLAN")) {
            return 1;
        }

        Matcher m  = vlanPat.matcher(str);
        vid = m.matches() ?  Integer.parseInt(m.group(1)) : -1;

        return vid;
    }

    /**
     * True only when the object reads ENABLE. A missing object (varbind error) gives false, and
     * any other failure throws.
     */
    @Override
    public boolean v1ModulesAllowed() throws SnmpException {
        boolean ret = false;
        List<Command<Oid>> cmd = bf.get()
                        .get(Oid.valueOf(Mibs.hpSwitchAllowV1Modules), Utils.EnableDisableEnum.class).build();

        SnmpReadCommand<Utils.EnableDisableEnum> rcmd = (SnmpReadCommand<Utils.EnableDisableEnum>) cmd.get(0);

        Result<Void, SnmpErrorDescriptor, Void> res = scp.executeSynchronously(cmd, DEFAULT_TIMEOUT);

        if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
            ret = rcmd.get() == Utils.EnableDisableEnum.ENABLE;
        } else {
            SnmpErrorDescriptor edesc = res.getError();
            // With no error descriptor, UNKNOWN_ERROR is used, so the method throws rather than
            // returning false.
            SnmpError err = edesc == null ? SnmpError.UNKNOWN_ERROR : edesc.getError();
            if (err == SnmpError.RESPONSE_PDU_VARBIND_ERROR) {
                // a varbind error means the device lacks this object; treat as not allowed
                ret = false;
            } else {
                throw new SnmpException(err, "Failed to get hpSwitchAllowV1Modules from " + targetIP);
            }
        }

        return ret;
    }

    @Override
    public IpAddress getIpAddress() {
       return targetIP;
    }

    private String createOidInst(IpAddress dvcIP, IpAddress tp, Utils.EncapType et, long greKey) {
        int ipTypeCode = (dvcIP.getFamily() == IpAddress.Family.IPv4) ?
                                    Utils.InetAddressType.ipv4.code() : Utils.InetAddressType.ipv6.code();
        int addrSize = (dvcIP.getFamily() == IpAddress.Family.IPv6) ? 16 : 4;
        int encapCode = et.code();
        return Utils.join(Integer.toString(ipTypeCode), Integer.toString(addrSize), toOidArcs(dvcIP),
                          Integer.toString(addrSize), toOidArcs(tp), Integer.toString(encapCode), Long
                          .toString(greKey));
    }

    /**
     * One arc per address byte: 10.0.0.1 stays as it is, an IPv6 address gives 16 arcs.
     */
    private static String toOidArcs(IpAddress ip) {
        byte[] bytes = ip.toInetAddress().getAddress();
        String[] arcs = new String[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The mask turns a signed byte into 0..255, e.g. -64 becomes 192.
            arcs[i] = Integer.toString(bytes[i] & 0xff);
        }
        return String.join(".", arcs);
    }

    /**
     * For unit test instrumentation
     */
    void setBuilderFactory(BuilderFactory bf) {
        this.bf = bf;
    }

}
