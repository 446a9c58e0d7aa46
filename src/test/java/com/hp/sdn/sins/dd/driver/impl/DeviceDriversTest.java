/*
 * Runs each driver handler against the agents that TestDevices starts, using OPS_KEY (TP_KEY for
 * the TippingPoint) and checking the values those agents hold. The agents live for the whole JVM,
 * so tests that write (sysName and location, tunnels) put every value back before they end, and
 * the other tests can then rely on the starting state in any order. Helpers build each handler the
 * same way the program does, from an IpAddress and an SnmpCommandProcessor.
 */
package com.hp.sdn.sins.dd.driver.impl;

import static com.hp.sdn.sins.dd.TestDevices.OPS_KEY;
import static com.hp.sdn.sins.dd.TestDevices.SWITCH_15;
import static com.hp.sdn.sins.dd.TestDevices.SWITCH_16;
import static com.hp.sdn.sins.dd.TestDevices.TIPPINGPOINT;
import static com.hp.sdn.sins.dd.TestDevices.TP_KEY;
import static com.hp.sdn.sins.dd.TestDevices.WRONG_KEY;
import static com.hp.sdn.sins.dd.TestDevices.processor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.of.lib.dt.DataPathId;
import com.hp.of.lib.dt.DataPathInfo;
import com.hp.sdn.sins.dd.SnmpException;
import com.hp.sdn.sins.lib.GRETunnel;
import com.hp.sdn.sins.lib.IfCounterDesc;
import com.hp.sdn.sins.lib.InterfaceDesc;
import com.hp.sdn.sins.lib.Tunnel;
import com.hp.sdn.sins.lib.snmp.Utils;
import com.hp.util.ip.IpAddress;
import com.hp.util.snmp.command.Oid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Every driver job against the device stand-ins, through the handlers as the program builds them.
 */
public class DeviceDriversTest {

    /**
     * Each call builds a new processor, but all of them share the client in TestDevices.
     */
    private static DeviceInfoHandler info(IpAddress ip) throws IOException {
        return new DeviceInfoHandler(ip, processor(ip, OPS_KEY));
    }

    private static HPTunTapHandler tunTap(IpAddress ip) throws IOException {
        return new HPTunTapHandler(ip, processor(ip, OPS_KEY));
    }

    @Test
    public void systemGroupIsReadAndNamesAreSet() throws IOException {
        DeviceInfoHandler sw = info(SWITCH_15);
        assertEquals(Oid.valueOf("1.3.6.1.4.1.11.2.3.7.11.58"), sw.getSysObjId());
        assertTrue(sw.getSysDescr().startsWith("HP Switch 3500yl-24G, revision K.15.16.0012"));
        assertEquals("lab rack 2", sw.getSysLoc());
        assertEquals("switch-15", sw.getSysName());
        sw.setSysName("core-15");
        sw.setSysLoc("lab rack 9");
        assertEquals("core-15", sw.getSysName());
        assertEquals("lab rack 9", sw.getSysLoc());
        sw.setSysName("switch-15");
        sw.setSysLoc("lab rack 2");
    }

    @Test
    public void interfacesAreDescribed() throws IOException {
        DeviceInfoHandler sw = info(SWITCH_16);
        // 20 is the ifIndex of the VLAN20 interface, which carries the switch's own address.
        assertEquals(20, sw.getIpIfIndex(SWITCH_16));

        InterfaceDesc one = sw.getIfDesc(1);
        assertEquals("1", one.getIfDescr());
        assertEquals("uplink", one.getIfAlias());
        assertEquals("3c:4a:92:f5:e1:01", one.getPhysAddr().toString());
        assertEquals(Utils.IfStatus.UP, one.getOperStatus());

        List<InterfaceDesc> all = sw.getIfDesc();
        List<String> names = new ArrayList<>();
        all.forEach(d -> names.add(d.getIfIndex() + ":" + d.getIfName()));
        // Interfaces come back in ifIndex order: 1, 2, 3 (oobm) and 20.
        assertEquals(Arrays.asList("1:1", "2:2", "3:oobm", "20:VLAN20"), names);
        assertEquals(Utils.IfStatus.DOWN, all.get(1).getOperStatus());
        // all.get(1) is ifIndex 2, which is down and has no alias.
        assertNull("an empty alias reads as null", all.get(1).getIfAlias());
    }

    @Test
    public void interfaceIndexZeroIsRefused() throws IOException {
        try {
            // ifIndex 0 must throw IllegalArgumentException; reaching fail() means it was
            // accepted.
            info(SWITCH_16).getIfDesc(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void activeVlansAndTheV3ModuleCheck() throws IOException {
        // getAllVlans gives the active VLANs in increasing order.
        assertEquals(Arrays.asList(1, 20), info(SWITCH_16).getAllVlans());
        assertTrue("v3 module, v2 modules not allowed", info(SWITCH_16).isV3ModuleSupported());
        assertFalse("only a v2 module", info(SWITCH_15).isV3ModuleSupported());
    }

    @Test
    public void memberVlansOnBothFirmwarePaths() throws IOException {
        HPDeviceInfoHandler sw16 = new HPDeviceInfoHandler(SWITCH_16, processor(SWITCH_16, OPS_KEY));
        // The three DPIDs share their low 48 bits and differ only in the top 16; the third gives
        // an empty list, not an error.
        assertEquals(Arrays.asList(20, 30), sw16.getMemberVlans(dpi("00143c4a92f5e100")));
        assertEquals(Arrays.asList(1), sw16.getMemberVlans(dpi("001e3c4a92f5e100")));
        assertEquals(Arrays.asList(), sw16.getMemberVlans(dpi("00283c4a92f5e100")));

        HPDeviceInfoHandler sw15 = new HPDeviceInfoHandler(SWITCH_15, processor(SWITCH_15, OPS_KEY));
        assertEquals(Arrays.asList(20), sw15.getMemberVlans(dpi("00143c4a92f5e100")));
        assertEquals("the aggregate instance", Arrays.asList(1, 20), sw15.getMemberVlans(dpi("10003c4a92f5e100")));
    }

    private static DataPathInfo dpi(String dpid) {
        // Every DataPathInfo here has the same description and firmware text, so only the DPID
        // changes between calls.
        return new DataPathInfo(DataPathId.valueOf(dpid), "HP Switch", "K.15.16.0012");
    }

    @Test
    public void tierUtilisationOfTippingPoint() throws IOException {
        TPDeviceInfoHandler tp = new TPDeviceInfoHandler(TIPPINGPOINT, processor(TIPPINGPOINT, TP_KEY));
        // One utilisation percentage per tier, in tier order.
        assertEquals(Arrays.asList(12, 34, 56, 7), tp.getNpStatsTiersUtilPercent());
    }

    @Test
    public void interfaceCounters() throws IOException {
        InterfaceStatsHandler stats = new InterfaceStatsHandler(SWITCH_16, processor(SWITCH_16, OPS_KEY));
        IfCounterDesc one = stats.getCountersByIndex(1);
        assertEquals(Long.valueOf(3), one.getInErrors());
        assertEquals(Long.valueOf(4), one.getOutErrors());
        // 9876543210 exceeds 2^32, so this value can only come from a 64-bit counter.
        assertEquals(Long.valueOf(9876543210L), one.getInOctets());
        assertEquals(Long.valueOf(1234567890L), one.getOutOctets());
        assertEquals(Integer.valueOf(1000), one.getIfHighSpeed());

        List<InterfaceDesc> all = new ArrayList<>(info(SWITCH_16).getIfDesc());
        // all.get(3) is ifIndex 20, read through the overload that takes an InterfaceDesc.
        assertEquals(Long.valueOf(555), stats.getCountersByIndex(all.get(3)).getInOctets());

        // ifIndex 99 does not exist on the device; getMatchingCounters drops it rather than
        // failing.
        all.add(new InterfaceDesc(99, "gone", null, null, 6, 0, 1500, null, null, null));
        List<Integer> counted = new ArrayList<>();
        stats.getMatchingCounters(all).forEach(c -> counted.add(c.getIfIndex()));
        assertEquals("an interface the device lacks is left out", Arrays.asList(1, 2, 3, 20), counted);
    }

    @Test
    public void tunnelsAreListedCreatedAndDestroyed() throws IOException {
        HPTunTapHandler sw = tunTap(SWITCH_16);
        IpAddress local = SWITCH_16;
        IpAddress peer = IpAddress.valueOf("10.2.2.2");
        // describe renders local>remote#greKey@ifIndex; the agent starts with one tunnel, key 7 at
        // ifIndex 100.
        assertEquals(Arrays.asList("127.0.0.2>10.1.1.1#7@100"), describe(sw.getTunnels()));

        Tunnel si = sw.createSITunnel(local, peer, 42);
        // New tunnels take the next free ifIndex in creation order: 101, 102, then 103.
        assertEquals(101, si.ifIndex());
        assertTrue(sw.tunnelExists(local, peer, 42));
        Tunnel tap = sw.createTapTunnel(local, IpAddress.valueOf("10.3.3.3"), 43);
        IpAddress local6 = IpAddress.valueOf("fd00::2"), peer6 = IpAddress.valueOf("fd00::ab:1");
        // IPv6 end points go through the same handler and list alongside the IPv4 ones.
        Tunnel si6 = sw.createSITunnel(local6, peer6, 44);
        assertTrue(sw.tunnelExists(local6, peer6, 44));
        assertEquals(Arrays.asList("127.0.0.2>10.1.1.1#7@100", "127.0.0.2>10.2.2.2#42@101", "127.0.0.2>10.3.3.3#43@102",
                "fd00::2>fd00::ab:1#44@103"), describe(sw.getTunnels()));

        // Destroying all three restores the single starting tunnel for other tests.
        sw.destroyTunnel(si);
        sw.destroyTunnel(tap);
        sw.destroyTunnel(si6);
        assertFalse(sw.tunnelExists(local, peer, 42));
        assertEquals(Arrays.asList("127.0.0.2>10.1.1.1#7@100"), describe(sw.getTunnels()));
    }

    private static List<String> describe(List<Tunnel> tunnels) {
        List<String> out = new ArrayList<>();
        for (Tunnel t : tunnels) {
            // The cast holds because Tunnel.EncapType has only GRE; any other Tunnel subclass
            // would throw ClassCastException here.
            out.add(t.localEndPoint() + ">" + t.remoteEndPoint() + "#" + ((GRETunnel) t).greKey() + "@" + t.ifIndex());
        }
        return out;
    }

    @Test
    public void hpSwitchFacts() throws IOException {
        // SWITCH_15 is reached over OOBM and SWITCH_16 is not.
        assertFalse(tunTap(SWITCH_16).isDeviceConnectedViaOOBM());
        assertTrue(tunTap(SWITCH_15).isDeviceConnectedViaOOBM());
        assertEquals(20, tunTap(SWITCH_16).getControllerVlanId());
        assertTrue(tunTap(SWITCH_16).v1ModulesAllowed());
        // A missing object reads as false instead of throwing.
        assertFalse("the object is missing", tunTap(SWITCH_15).v1ModulesAllowed());
    }

    @Test
    public void aRefusedKeyGivesSnmpException() throws IOException {
        try {
            // Building the processor with the wrong key succeeds; the refusal appears on the first
            // request, as SnmpException.
            new DeviceInfoHandler(SWITCH_16, processor(SWITCH_16, WRONG_KEY)).getSysName();
            fail();
        } catch (SnmpException expected) {
        }
    }
}
