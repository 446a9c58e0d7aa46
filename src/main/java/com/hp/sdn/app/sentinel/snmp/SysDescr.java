package com.hp.sdn.app.sentinel.snmp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A switch's sysDescr: model, ROM version and firmware version, as in
 * "HP Switch 2920-24G, revision WB.16.02.0012, ROM WB.16.01.0006 (/ws/...)".
 */
public class SysDescr {
    private static final Pattern SYS_DESCR = Pattern.compile("(.+), revision ([^,\\s]+), ROM ([^,\\s]+).*", Pattern.DOTALL);

    private final String model;
    private final String romVer;
    private final String fwver;

    public SysDescr(String model, String romVer, String fwver) {
        this.model = model;
        this.romVer = romVer;
        this.fwver = fwver;
    }

    /** Null for text that is not in the form above. */
    public static SysDescr parse(String sysDescr) {
        final Matcher m = SYS_DESCR.matcher(sysDescr);
        return m.matches() ? new SysDescr(m.group(1), m.group(3), m.group(2)) : null;
    }

    public String getFwver() {
        return fwver;
    }

    @Override
    public String toString() {
        return "SysDescr{model=" + model + ", rom=" + romVer + ", fw=" + fwver + "}";
    }
}
