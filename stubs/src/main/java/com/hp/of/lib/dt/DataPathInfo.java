// Stand-in for the controller platform's com.hp.of.lib.dt.DataPathInfo: what the controller knows of
// a connected datapath.
package com.hp.of.lib.dt;

public class DataPathInfo {
    private final DataPathId dpid;
    private final String hardwareDescription;
    private final String softwareDescription;

    public DataPathInfo(DataPathId dpid, String hardwareDescription, String softwareDescription) {
        this.dpid = dpid;
        this.hardwareDescription = hardwareDescription;
        this.softwareDescription = softwareDescription;
    }

    public DataPathId dpid() {
        return dpid;
    }

    public String hardwareDescription() {
        return hardwareDescription;
    }

    public String softwareDescription() {
        return softwareDescription;
    }
}
