/*
 * Throws IllegalArgumentException with the given message for a null or empty string, and a
 * NullPointerException without a message for a null object.
 */
package com.hp.sdn.app.sentinel.utils;

/**
 * Argument checks.
 */
public final class Check {

    private Check() {}

    public static void notEmpty(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
