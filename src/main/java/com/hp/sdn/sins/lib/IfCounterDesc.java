/*
 * Immutable counter readings for one interface, as returned by InterfaceStatsHandler in the tests.
 * The boxed types let any counter be null. The octet counts are 64-bit, which is why they are
 * Long: 9876543210 does not fit in an int.
 */
package com.hp.sdn.sins.lib;

/**
 * Counters of one interface: error counters, HC octet counters and ifHighSpeed (Mb/s).
 */
public class IfCounterDesc {
    private final int ifIndex;
    /**
     * Mb/s, so 1000 means 1 Gb/s.
     */
    private final Integer ifHighSpeed;
    private final Long inOctets;
    private final Long outOctets;
    private final Long inErrors;
    private final Long outErrors;

    public IfCounterDesc(int ifIndex, Integer ifHighSpeed, Long inOctets, Long outOctets, Long inErrors,
                         Long outErrors) {
        this.ifIndex = ifIndex;
        this.ifHighSpeed = ifHighSpeed;
        this.inOctets = inOctets;
        this.outOctets = outOctets;
        this.inErrors = inErrors;
        this.outErrors = outErrors;
    }

    public int getIfIndex() {
        return ifIndex;
    }

    public Integer getIfHighSpeed() {
        return ifHighSpeed;
    }

    public Long getInOctets() {
        return inOctets;
    }

    public Long getOutOctets() {
        return outOctets;
    }

    public Long getInErrors() {
        return inErrors;
    }

    public Long getOutErrors() {
        return outErrors;
    }
}
