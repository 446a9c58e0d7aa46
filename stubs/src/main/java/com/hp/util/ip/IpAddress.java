// Stand-in for the controller platform's com.hp.util.ip.IpAddress: an IPv4 or IPv6 address literal.
package com.hp.util.ip;

import com.google.common.net.InetAddresses;

import java.net.Inet4Address;
import java.net.InetAddress;

public final class IpAddress {

    public enum Family { IPv4, IPv6 }

    private final InetAddress address;

    private IpAddress(InetAddress address) {
        this.address = address;
    }

    /** Parses an address literal; no name lookup. Bad text throws IllegalArgumentException. */
    public static IpAddress valueOf(String text) {
        return new IpAddress(InetAddresses.forString(text));
    }

    public Family getFamily() {
        return address instanceof Inet4Address ? Family.IPv4 : Family.IPv6;
    }

    public InetAddress toInetAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IpAddress && address.equals(((IpAddress) o).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    @Override
    public String toString() {
        return InetAddresses.toAddrString(address);
    }
}
