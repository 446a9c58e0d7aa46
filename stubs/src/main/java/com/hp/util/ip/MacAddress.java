// Stand-in for the controller platform's com.hp.util.ip.MacAddress.
package com.hp.util.ip;

public final class MacAddress {
    private final byte[] bytes;

    private MacAddress(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public static MacAddress valueOf(byte[] bytes) {
        return new MacAddress(bytes);
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
