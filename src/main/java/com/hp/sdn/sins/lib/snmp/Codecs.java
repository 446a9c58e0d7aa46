/*
 * Maps each Java type that requests read or write to one shared codec instance, held in an
 * immutable Map.of built at class load; Map.of would reject a duplicate key there.
 * SnmpRequestBuilder resolves codecs here for its get, set and walk calls. A type with no entry,
 * such as byte[] or SnmpUtils.VidList, throws IllegalArgumentException from codecFor. Those codecs
 * are passed to requests directly.
 */
package com.hp.sdn.sins.lib.snmp;

import com.hp.sdn.app.sentinel.snmp.SnmpUtils;
import com.hp.util.ip.MacAddress;
import com.hp.util.snmp.command.Oid;
import com.hp.util.snmp.command.SnmpAbstractCodec;

import java.util.Map;

import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/**
 * The SNMP codec of each Java type that requests read or write.
 */
public final class Codecs {

    private static final Map<Class<?>, SnmpAbstractCodec<?>> CODECS = Map.of(
            String.class, new SnmpUtils.StringSnmpCodec(),
            Integer.class, new SnmpUtils.IntegerSnmpCodec(),
            Long.class, new LongCodec(),
            Oid.class, new OidCodec(),
            MacAddress.class, new MacAddressCodec(),
            Utils.IfStatus.class, new SnmpUtils.CodedEnumCodec<>(Utils.IfStatus.class),
            Utils.EnableDisableEnum.class, new SnmpUtils.CodedEnumCodec<>(Utils.EnableDisableEnum.class),
            Utils.RowStatus.class, new SnmpUtils.CodedEnumCodec<>(Utils.RowStatus.class),
            Utils.TunnelType.class, new SnmpUtils.CodedEnumCodec<>(Utils.TunnelType.class));

    private Codecs() {}

    @SuppressWarnings("unchecked")
    public static <T> SnmpAbstractCodec<T> codecFor(Class<T> type) {
        // The unchecked cast is sound only because every entry pairs a class with a codec for that
        // same class.
        final SnmpAbstractCodec<T> codec = (SnmpAbstractCodec<T>) CODECS.get(type);
        if (codec == null) {
            throw new IllegalArgumentException("No SNMP codec for " + type.getName());
        }
        return codec;
    }

    /** Any SNMP number: counters, gauges, integers. */
    static class LongCodec extends SnmpAbstractCodec<Long> {
        @Override
        public Long decode(Variable value) {
            // toLong accepts counters, gauges and integers alike; encoding always produces a
            // Counter64.
            return value.toLong();
        }

        @Override
        public Variable encode(Long value) {
            return new Counter64(value);
        }
    }

    static class OidCodec extends SnmpAbstractCodec<Oid> {
        @Override
        public Oid decode(Variable value) {
            // snmp4j's dotted string has no leading dot, so an OID decodes to text like
            // "1.3.6.1.4.1.11".
            return Oid.valueOf(((OID) value).toDottedString());
        }

        @Override
        public Variable encode(Oid value) {
            // rmdot removes the leading dot that an Oid id may carry before snmp4j parses it.
            return new OID(Utils.rmdot(value.getId()));
        }
    }

    static class MacAddressCodec extends SnmpAbstractCodec<MacAddress> {
        @Override
        public MacAddress decode(Variable value) {
            return MacAddress.valueOf(((OctetString) value).getValue());
        }

        @Override
        public Variable encode(MacAddress value) {
            return new OctetString(value.toByteArray());
        }
    }
}
