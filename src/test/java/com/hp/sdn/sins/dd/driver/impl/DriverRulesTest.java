/*
 * Checks the driver rules that need no device: which firmware release a version string names and
 * whether it supports tunnels, how the firmware version is read from a sysDescr text, how VLAN
 * bitmaps are decoded, and how Counter64 bytes become datapath ids and are matched. Each test
 * builds what it needs and shares nothing with the others.
 */
package com.hp.sdn.sins.dd.driver.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.of.lib.dt.DataPathId;
import com.hp.sdn.app.sentinel.snmp.SnmpUtils;
import com.hp.sdn.app.sentinel.snmp.SysDescr;

import java.util.Arrays;

import org.junit.Test;
import org.snmp4j.smi.OctetString;

/**
 * The rules the driver jobs rest on that need no device.
 */
public class DriverRulesTest {

    @Test
    public void firmwareReleasesAndTheirTunnelSupport() {
        // Each row pairs a firmware version with the release name getRelease must give. The WB.16
        // row maps to the same release as the K.15.18 row.
        String[][] cases = {
            {"K.15.12.0015", "COLORADO"}, {"K.15.14.0003", "MEMPHIS"}, {"K.15.15.0006", "NASHVILLE"},
            {"K.15.16.0012", "ORLANDO"}, {"K.15.18.0007", "PORTLAND"}, {"WB.16.02.0012", "PORTLAND"},
        };
        for (String[] c : cases) {
            FirmwareRelease release = FirmwareRelease.getRelease(c[0]);
            assertEquals(c[0], c[1], release.name());
            // The static string check must agree with the flag of the enum constant for every
            // version.
            assertEquals(c[0], release.isTunnelSupported(), FirmwareRelease.isTunnelSupported(c[0]));
        }
        // These two assertions pin the boundary in these cases: MEMPHIS reports no tunnel support
        // and NASHVILLE does.
        assertFalse(FirmwareRelease.MEMPHIS.isTunnelSupported());
        assertTrue(FirmwareRelease.NASHVILLE.isTunnelSupported());
    }

    @Test
    public void sysDescrGivesTheFirmwareVersion() {
        // The version comes from the token after "revision", not from the ROM version that follows
        // it.
        assertEquals("WB.16.02.0012", SysDescr.parse(
                "HP Switch 2920-24G, revision WB.16.02.0012, ROM WB.16.01.0006 (/ws/swbuildm/rel/code)").getFwver());
        // A sysDescr with no revision field parses to null.
        assertNull(SysDescr.parse("TippingPoint IPS 2600NX, TOS 5.1.0"));
    }

    @Test
    public void vlanBitmapsDecodeMostSignificantBitFirst() {
        SnmpUtils.VidListSnmpCodec codec = new SnmpUtils.VidListSnmpCodec();
        // Bits are numbered from the top bit of the first byte, so VLAN = byte index * 8 + bit
        // position + 1. 0x81 sets positions 0 and 7, giving VLANs 1 and 8; 0x80 in byte 1 gives 9;
        // 0x10 in byte 2 gives 16 + 3 + 1 = 20; 0x04 in byte 3 gives 24 + 5 + 1 = 30.
        assertEquals(Arrays.asList(1, 8, 9, 20, 30), codec.decode(OctetString.fromHexString("81:80:10:04")).getVlans());
        // A bitmap with no bit set gives an empty list, not null.
        assertEquals(Arrays.asList(), codec.decode(new OctetString(new byte[2])).getVlans());
    }

    @Test
    public void counter64DatapathIdsAndTheirSwappedHalves() {
        HPDeviceInfoHandler handler = new HPDeviceInfoHandler(null, null);
        DataPathId dpid = DataPathId.valueOf("00143c4a92f5e100");
        assertEquals(dpid, handler.decodeCounter64toDpid(dpid.toByteArray()));
        DataPathId high = DataPathId.valueOf("92f5e10000143c4a");
        assertEquals("top bit set, read as a signed long", high, handler.decodeCounter64toDpid(high.toByteArray()));
        // A leading zero byte makes the nine-byte value 0x92f5e10000143c4a positive, which is
        // above the largest long. The handler then swaps its 32-bit halves: 92f5e100|00143c4a
        // becomes 00143c4a|92f5e100, which is dpid.
        byte[] unsigned = new byte[9];
        System.arraycopy(high.toByteArray(), 0, unsigned, 1, 8);
        assertEquals("beyond the long range: halves swapped", dpid, handler.decodeCounter64toDpid(unsigned));

        assertTrue(handler.checkDpidMatch(dpid, dpid));
        // A dpid matches its half-swapped form.
        assertTrue(handler.checkDpidMatch(dpid, high));
        // This id differs from dpid only in its second byte (0x14 against 0x1e), and that alone
        // must fail the match.
        assertFalse(handler.checkDpidMatch(dpid, DataPathId.valueOf("001e3c4a92f5e100")));
    }
}
