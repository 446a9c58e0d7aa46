// Stand-in for the controller platform's com.hp.util.snmp.command.SnmpReadCommand: a get of one object.
package com.hp.util.snmp.command;

import org.snmp4j.smi.Variable;

public class SnmpReadCommand<T> implements ReadCommand<Oid, T, Variable> {
    private final Oid oid;
    private final SnmpAbstractCodec<T> codec;
    private T value;

    public SnmpReadCommand(Oid oid, SnmpAbstractCodec<T> codec) {
        this.oid = oid;
        this.codec = codec;
    }

    @Override
    public Oid getId() {
        return oid;
    }

    @Override
    public T get() {
        return value;
    }

    void fill(Variable raw) {
        value = codec.decode(raw);
    }
}
