package com.hp.sdn.sins.lib.snmp;

/**
 * OID text helpers and the enumerations that travel over SNMP.
 */
public final class Utils {

    private Utils() {}

    /**
     * An enumeration sent over SNMP as an INTEGER: its constants are listed in the order of their
     * codes, the first one being 1.
     */
    public interface Coded {
        default int code() {
            return ((Enum<?>) this).ordinal() + 1;
        }
    }

    /** Dot-joins the parts onto the prefix: join(".1.3", "4") gives ".1.3.4". */
    public static String join(String prefix, String... parts) {
        StringBuilder sb = new StringBuilder(prefix);
        for (String part : parts) {
            sb.append('.').append(part);
        }
        return sb.toString();
    }

    /** Drops the leading dot of an OID. */
    public static String rmdot(String oid) {
        return oid.startsWith(".") ? oid.substring(1) : oid;
    }

    /** ifAdminStatus and ifOperStatus. */
    public enum IfStatus implements Coded { UP, DOWN, TESTING, UNKNOWN, DORMANT, NOT_PRESENT, LOWER_LAYER_DOWN }

    public enum EnableDisableEnum implements Coded { ENABLE, DISABLE }

    public enum ModuleVersion { VER2, VER3 }

    public enum RowStatus implements Coded { ACTIVE, NOT_IN_SERVICE, NOT_READY, CREATE_AND_GO, CREATE_AND_WAIT, DESTROY }

    /** hpicfServiceTunnelType. */
    public enum TunnelType implements Coded { INTERCEPT, TAP }

    /** IANAtunnelType: other(1), direct(2), gre(3). */
    public enum EncapType implements Coded { OTHER, DIRECT, GRE }

    /** InetAddressType: ipv4(1), ipv6(2). */
    public enum InetAddressType implements Coded { ipv4, ipv6 }
}
