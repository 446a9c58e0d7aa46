// Stand-in for the controller platform's com.hp.util.snmp.command.ReadCommand: a command that yields
// a value of type D decoded from raw values of type V.
package com.hp.util.snmp.command;

public interface ReadCommand<I, D, V> extends Command<I> {
    D get();
}
