// Stand-in for the controller platform's com.hp.util.snmp.command.SnmpAbstractCodec: converts
// between SNMP values and Java values.
package com.hp.util.snmp.command;

import org.snmp4j.smi.Variable;

public abstract class SnmpAbstractCodec<T> {

    public abstract T decode(Variable value);

    public abstract Variable encode(T value);
}
