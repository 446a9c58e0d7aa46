package com.hp.sdn.sins.dd.impl;

import com.hp.sdn.sins.dd.Driver;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * This class maintains the mapping of all drivers that may be
 * used for implementing or retrieving driver implementations.
 *
 */
public class DriverRegistry {

	private final EnumMap<Vendor, DriverKeeper> drivers;

	private int driverCount = 0;

	/**
	 * Every Vendor gets a keeper up front, so drivers.get(v) never returns null for a non-null
	 * vendor.
	 */
	DriverRegistry() {
		drivers = new EnumMap<Vendor, DriverKeeper>(Vendor.class);
		for (Vendor v : Vendor.values()) {
			drivers.put(v, new DriverKeeper(v));
		}
	}

	boolean isEmpty() {
		return (0 == driverCount);
	}

	/**
	 * The counter counts calls, not distinct bindings. Re-adding the same interface replaces the
	 * binding but still increments it.
	 */
	void addDriver(Vendor v, String name, Class<? extends Driver> cls) {
		drivers.get(v).addBinding(name, cls);
		++driverCount;
	}

	/**
	 * Returns null when this vendor has no binding. There is no fallback to Vendor.ANY here.
	 */
	Class<? extends Driver> getDriver(Vendor v, String iface) {
		return drivers.get(v).getImplClass(iface);
	}

	/**
	 *
	 * This is a convenience class to associate driver interfaces and impl classes
	 */
	static class DriverKeeper {

		private final Vendor v;
		private final Map<String, Class<? extends Driver>> implBindings;

		private DriverKeeper(Vendor v) {
			this.implBindings = new HashMap<String, Class<? extends Driver>>();
			this.v = v;
		}

		public Vendor getV() {
			return v;
		}

		void addBinding(String iface, Class<? extends Driver> drvImpl) {
			implBindings.put(iface, drvImpl);
		}

		/**
		 * The key is the interface's fully qualified class name.
		 */
		Class<? extends Driver> getImplClass(String iface) {
			return implBindings.get(iface);
		}
	}
}
