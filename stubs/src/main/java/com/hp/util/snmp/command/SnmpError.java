// Stand-in for the controller platform's com.hp.util.snmp.command.SnmpError.
package com.hp.util.snmp.command;

public enum SnmpError {
    /** No response within the timeout and retries. */
    TIMEOUT,
    /** The device refused the request's user or keys (a USM report). */
    AUTHENTICATION_ERROR,
    /** The response carried a non-zero error status. */
    RESPONSE_PDU_ERROR,
    /** A varbind came back as noSuchObject, noSuchInstance or endOfMibView. */
    RESPONSE_PDU_VARBIND_ERROR,
    UNKNOWN_ERROR
}
