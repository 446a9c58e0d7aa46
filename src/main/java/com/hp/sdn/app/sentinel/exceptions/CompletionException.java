package com.hp.sdn.app.sentinel.exceptions;

/**
 * Unchecked failure of a requested operation, with the reason it failed.
 */
public class CompletionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public enum FailureReason { OTHER, PERSISTENCE }

    public CompletionException(FailureReason reason, String message) {
        super(reason + ": " + message);
    }
}
