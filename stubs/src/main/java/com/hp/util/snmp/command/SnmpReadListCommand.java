// Stand-in for the controller platform's com.hp.util.snmp.command.SnmpReadListCommand: a walk of the
// subtree under an object, giving (row OID, value) pairs in OID order.
package com.hp.util.snmp.command;

import com.hp.util.tuple.Pair;

import java.util.ArrayList;
import java.util.List;

import org.snmp4j.smi.Variable;

public class SnmpReadListCommand<T> implements ReadCommand<Oid, List<Pair<Oid, T>>, Variable> {
    private final Oid oid;
    private final SnmpAbstractCodec<T> codec;
    private final List<Pair<Oid, T>> rows = new ArrayList<>();

    public SnmpReadListCommand(Oid oid, SnmpAbstractCodec<T> codec) {
        this.oid = oid;
        this.codec = codec;
    }

    @Override
    public Oid getId() {
        return oid;
    }

    @Override
    public List<Pair<Oid, T>> get() {
        return rows;
    }

    void add(Oid row, Variable raw) {
        rows.add(new Pair<>(row, codec.decode(raw)));
    }
}
