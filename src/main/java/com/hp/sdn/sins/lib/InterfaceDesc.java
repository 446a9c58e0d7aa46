/*
 * Immutable snapshot of one interface. Its getters expose the index, names, alias, MAC and
 * operational status, while the constructor also takes type, speed, MTU and admin status. Tests
 * build one for ifIndex 99, which no device has, to check that interface matching leaves it out.
 */
package com.hp.sdn.sins.lib;

import com.hp.sdn.sins.lib.snmp.Utils;
import com.hp.util.ip.MacAddress;

/**
 * Descriptor of one device interface, as read from the ifTable and ifXTable.
 */
public class InterfaceDesc {
    private final int ifIndex;
    private final String ifDescr;
    private final String ifName;
    /**
     * An empty alias on the device reaches callers as null, as the tests expect.
     */
    private final String ifAlias;
    private final int ifType;
    private final long ifSpeed;
    private final int ifMtu;
    /**
     * May be null; the tests construct one with no address.
     */
    private final MacAddress physAddr;
    private final Utils.IfStatus operStatus;
    private final Utils.IfStatus adminStatus;

    public InterfaceDesc(int ifIndex, String ifDescr, String ifName, String ifAlias, int ifType, long ifSpeed,
                         int ifMtu, MacAddress physAddr, Utils.IfStatus operStatus, Utils.IfStatus adminStatus) {
        this.ifIndex = ifIndex;
        this.ifDescr = ifDescr;
        this.ifName = ifName;
        this.ifAlias = ifAlias;
        this.ifType = ifType;
        this.ifSpeed = ifSpeed;
        this.ifMtu = ifMtu;
        this.physAddr = physAddr;
        this.operStatus = operStatus;
        this.adminStatus = adminStatus;
    }

    public int getIfIndex() {
        return ifIndex;
    }

    public String getIfDescr() {
        return ifDescr;
    }

    public String getIfName() {
        return ifName;
    }

    public String getIfAlias() {
        return ifAlias;
    }

    public MacAddress getPhysAddr() {
        return physAddr;
    }

    public Utils.IfStatus getOperStatus() {
        return operStatus;
    }
}
