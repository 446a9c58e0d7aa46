package com.hp.sdn.sins.lib.snmp;

import com.google.common.base.Supplier;

/**
 * Gives a fresh request builder per call.
 */
public class BuilderFactory implements Supplier<SnmpRequestBuilder> {
    @Override
    public SnmpRequestBuilder get() {
        return new SnmpRequestBuilder();
    }
}
