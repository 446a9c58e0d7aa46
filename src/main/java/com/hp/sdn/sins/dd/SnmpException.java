package com.hp.sdn.sins.dd;

import com.hp.util.snmp.command.SnmpError;
import com.hp.util.snmp.command.SnmpErrorDescriptor;

/**
 * Unchecked, so the throws clauses on driver methods only document failures; callers are never
 * forced to catch it.
 */
public class SnmpException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final SnmpError error;

    /**
     * Creates an instance of this class with the given reason for
     * the error failure.
     *
     * @param error   the error description enumeration
     * @param message the message text
     */
    public SnmpException(SnmpError error, String message) {
        super(message);
        this.error = error;
    }

    /**
     * Creates an instance of this class with the given reason for
     * the error failure.
     *
     * @param error   the error description enumeration
     * @param message the message text
     * @param cause   the cause
     */
    public SnmpException(SnmpError error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    /**
     * Creates an instance of this class with the given reason for
     * the error failure.
     *
     * @param error the error description enumeration
     * @param cause the cause exception
     */
    public SnmpException(SnmpError error, Throwable cause) {
        super(cause);
        this.error = error;
    }

    /**
     * Returns the cause of this failure.
     *
     * @return the {@link SnmpError} failure descriptor
     */
    public SnmpError getError() {
        // May be null, since no constructor checks the error argument.
        return error;
    }

    public static SnmpException exceptionFor(String msg, SnmpErrorDescriptor ed) {
        // A null descriptor yields UNKNOWN_ERROR with no cause.
        final SnmpError err = (ed == null ? SnmpError.UNKNOWN_ERROR : ed.getError());
        final Throwable cause = (ed == null ? null : ed.getCause());
        return new SnmpException(err, msg, cause);
    }

}
