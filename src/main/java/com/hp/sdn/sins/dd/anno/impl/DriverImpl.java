package com.hp.sdn.sins.dd.anno.impl;

import com.hp.sdn.sins.dd.Driver;
import com.hp.sdn.sins.dd.impl.Vendor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used by discovery service to indicate a certain implementation of a given
 * vendor driver.
 *
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DriverImpl {
    // When omitted, the driver is not tied to a single vendor.
    Vendor vendor() default Vendor.ANY;
    // Driver interfaces the annotated class offers; when omitted, only the base Driver type is
    // listed.
    Class<? extends Driver>[] iface() default Driver.class;
}
