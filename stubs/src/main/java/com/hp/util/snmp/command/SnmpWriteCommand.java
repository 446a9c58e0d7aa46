// Stand-in for the controller platform's SNMP set command: writes one object.
package com.hp.util.snmp.command;

import org.snmp4j.smi.Variable;

public class SnmpWriteCommand<T> implements Command<Oid> {
    private final Oid oid;
    private final Variable value;

    public SnmpWriteCommand(Oid oid, SnmpAbstractCodec<T> codec, T value) {
        this.oid = oid;
        this.value = codec.encode(value);
    }

    @Override
    public Oid getId() {
        return oid;
    }

    Variable getValue() {
        return value;
    }
}
