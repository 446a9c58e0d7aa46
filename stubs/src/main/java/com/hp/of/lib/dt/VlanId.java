// Stand-in for the controller platform's VLAN id type of com.hp.of.lib.dt.
package com.hp.of.lib.dt;

public final class VlanId {
    private final int vid;

    private VlanId(int vid) {
        this.vid = vid;
    }

    public static VlanId valueOf(int vid) {
        return new VlanId(vid);
    }

    public int toInt() {
        return vid;
    }
}
