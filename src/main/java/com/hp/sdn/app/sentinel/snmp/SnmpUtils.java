/*
 * Converts between snmp4j Variables and Java values (ints, UTF-8 text, raw bytes, coded
 * enumerations and VLAN bitmaps) through SnmpAbstractCodec subclasses. Codecs registers some of
 * these by Java type, and the rest are passed to requests directly. Apart from the enumeration
 * class in CodedEnumCodec, the codecs hold no state, so one instance can serve any number of
 * requests. RowStatus here lists only the three states a row reads back in, unlike the
 * six-constant Utils.RowStatus.
 */
package com.hp.sdn.app.sentinel.snmp;

import com.hp.sdn.sins.lib.snmp.Utils;
import com.hp.util.snmp.command.SnmpAbstractCodec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/**
 * SNMP codecs and the SNMP value types they give.
 */
public final class SnmpUtils {

    private SnmpUtils() {}

    /** The states a row reads back in. */
    public enum RowStatus implements Utils.Coded { ACTIVE, NOT_IN_SERVICE, NOT_READY }

    /** VLAN ids, in increasing order. */
    public static class VidList {
        private final List<Integer> vlans;

        public VidList(List<Integer> vlans) {
            this.vlans = vlans;
        }

        public List<Integer> getVlans() {
            return vlans;
        }
    }

    /** Any SNMP number as an int. */
    public static class IntegerSnmpCodec extends SnmpAbstractCodec<Integer> {
        @Override
        public Integer decode(Variable value) {
            // Works for any variable that supports toInt; encoding always produces an Integer32.
            return value.toInt();
        }

        @Override
        public Variable encode(Integer value) {
            return new Integer32(value);
        }
    }

    public static class StringSnmpCodec extends SnmpAbstractCodec<String> {
        @Override
        public String decode(Variable value) {
            // The cast throws ClassCastException for a variable that is not an OctetString; bytes
            // that are not valid UTF-8 become replacement characters instead of failing.
            return new String(((OctetString) value).getValue(), StandardCharsets.UTF_8);
        }

        @Override
        public Variable encode(String value) {
            return new OctetString(value);
        }
    }

    /** Raw bytes of an octet string; a Counter64 as its 8 big-endian bytes. */
    public static class ByteArraySnmpCodec extends SnmpAbstractCodec<byte[]> {
        @Override
        public byte[] decode(Variable value) {
            if (value instanceof Counter64) {
                // ByteBuffer defaults to big-endian order, so a counter of 258 gives the bytes 00
                // 00 00 00 00 00 01 02.
                return ByteBuffer.allocate(Long.BYTES).putLong(value.toLong()).array();
            }
            // Any variable that is neither a Counter64 nor an OctetString throws
            // ClassCastException here.
            return ((OctetString) value).getValue();
        }

        @Override
        public Variable encode(byte[] value) {
            return new OctetString(value);
        }
    }

    /** An INTEGER enumeration, by the codes of its constants. */
    public static class CodedEnumCodec<E extends Enum<E> & Utils.Coded> extends SnmpAbstractCodec<E> {
        private final Class<E> type;

        public CodedEnumCodec(Class<E> type) {
            this.type = type;
        }

        @Override
        public E decode(Variable value) {
            // Linear scan comparing against Coded.code(), which is ordinal + 1; for RowStatus,
            // value 2 gives NOT_IN_SERVICE.
            for (E e : type.getEnumConstants()) {
                if (e.code() == value.toInt()) {
                    return e;
                }
            }
            throw new IllegalArgumentException(value + " is not a " + type.getSimpleName());
        }

        @Override
        public Variable encode(E value) {
            return new Integer32(value.code());
        }
    }

    public static class RowStatusCodec extends CodedEnumCodec<RowStatus> {
        public RowStatusCodec() {
            super(RowStatus.class);
        }
    }

    /**
     * A VLAN bitmap: the first octet holds VLANs 1 to 8, its most significant bit VLAN 1.
     */
    public static class VidListSnmpCodec extends SnmpAbstractCodec<VidList> {
        /**
         * 4096 VLANs at one bit each gives a 512-octet map on encode.
         */
        private static final int MAX_VID = 4096;

        @Override
        public VidList decode(Variable value) {
            final byte[] map = ((OctetString) value).getValue();
            final List<Integer> vlans = new ArrayList<>();
            for (int bit = 0; bit < map.length * 8; bit++) {
                // Bit b lives in octet b/8 under mask 0x80 >>> (b%8) and stands for VLAN b+1;
                // octet 2 = 0x10 is bit 19, so VLAN 20. Scanning bits upward yields the list in
                // increasing order.
                if ((map[bit / 8] & (0x80 >>> (bit % 8))) != 0) {
                    vlans.add(bit + 1);
                }
            }
            return new VidList(vlans);
        }

        @Override
        public Variable encode(VidList value) {
            // Always 512 octets, whatever the list size. VLAN 20 sets octet 2 with mask 0x10. A
            // VID of 4097 or more throws ArrayIndexOutOfBoundsException.
            final byte[] map = new byte[MAX_VID / 8];
            for (int vid : value.getVlans()) {
                map[(vid - 1) / 8] |= (byte) (0x80 >>> ((vid - 1) % 8));
            }
            return new OctetString(map);
        }
    }
}
