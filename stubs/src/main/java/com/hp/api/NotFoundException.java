// Stand-in for the controller platform's com.hp.api.NotFoundException.
package com.hp.api;

public class NotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotFoundException(String message) {
        super(message);
    }
}
