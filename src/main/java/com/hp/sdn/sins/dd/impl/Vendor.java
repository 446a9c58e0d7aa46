/*
 * Vendor choices, with ANY as a wildcard value alongside the named ones.
 */
package com.hp.sdn.sins.dd.impl;

public enum Vendor {
    HP,
    H3C,
    ANY;
}
