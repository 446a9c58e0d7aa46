// Stand-in for the controller platform's com.hp.of.lib.dt.DataPathId: a 64-bit OpenFlow datapath id
// whose top 16 bits carry a VLAN id.
package com.hp.of.lib.dt;

import java.nio.ByteBuffer;

public final class DataPathId {
    private final long value;

    private DataPathId(long value) {
        this.value = value;
    }

    public static DataPathId valueOf(long value) {
        return new DataPathId(value);
    }

    /** Parses 16 hex digits. */
    public static DataPathId valueOf(String hex) {
        return new DataPathId(Long.parseUnsignedLong(hex, 16));
    }

    public VlanId getVid() {
        return VlanId.valueOf((int) (value >>> 48));
    }

    public byte[] toByteArray() {
        return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataPathId && value == ((DataPathId) o).value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return String.format("%016x", value);
    }
}
