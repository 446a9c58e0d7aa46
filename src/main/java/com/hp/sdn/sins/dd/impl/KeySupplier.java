/*
 * Supplies the current SNMP key list by passing each get() call to the key service, with no
 * caching of its own.
 */
package com.hp.sdn.sins.dd.impl;

import com.google.common.base.Supplier;
import com.hp.sdn.app.sentinel.model.SnmpKey;
import com.hp.sdn.sins.dd.SnmpKeyService;

import java.util.List;

public class KeySupplier implements Supplier<List<SnmpKey>> {

	private final SnmpKeyService ksvc;

	public KeySupplier(SnmpKeyService ksvc) {
		this.ksvc = ksvc;
	}

	@Override
	public List<SnmpKey> get() {
		return ksvc.getSnmpKeys();
	}

}
