// Stand-in for the controller platform's com.hp.util.snmp.command.Command: one SNMP operation on an object.
package com.hp.util.snmp.command;

public interface Command<I> {
    I getId();
}
