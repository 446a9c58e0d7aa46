// Stand-in for the controller platform's com.hp.util.snmp.command.SnmpErrorDescriptor.
package com.hp.util.snmp.command;

public class SnmpErrorDescriptor {
    private final SnmpError error;
    private final Throwable cause;

    public SnmpErrorDescriptor(SnmpError error, Throwable cause) {
        this.error = error;
        this.cause = cause;
    }

    public SnmpError getError() {
        return error;
    }

    public Throwable getCause() {
        return cause;
    }
}
