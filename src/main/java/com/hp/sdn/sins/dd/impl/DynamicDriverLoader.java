package com.hp.sdn.sins.dd.impl;

import com.google.common.base.Supplier;
import com.google.common.reflect.ClassPath;
import com.hp.sdn.sins.dd.Driver;
import com.hp.sdn.sins.dd.anno.impl.DriverImpl;
import com.hp.sdn.sins.dd.driver.impl.DeviceInfoHandler;
import com.hp.sdn.sins.dd.driver.impl.HPDeviceInfoHandler;
import com.hp.sdn.sins.dd.driver.impl.HPTunTapHandler;
import com.hp.sdn.sins.dd.driver.impl.InterfaceStatsHandler;
import com.hp.sdn.sins.dd.driver.impl.TPDeviceInfoHandler;

import java.io.IOException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads driver implementations dynamically.
 *
 */
public class DynamicDriverLoader implements Supplier<DriverRegistry> {

	private static final Logger logger = LoggerFactory.getLogger(DynamicDriverLoader.class.getName());

	private final String pkgName;
	private final ClassLoader cl;

	private DriverRegistry reg;

	/**
	 * Construct driver loader for the given package
	 * name
	 */
	public DynamicDriverLoader(String pkgName, ClassLoader cl) {
		if (null == pkgName || null == cl) {
			throw new IllegalArgumentException("Null value received");
		}
		this.pkgName = pkgName;
		this.cl = cl;
	}

	@Override
	public synchronized DriverRegistry get() {

		// The first call builds the registry, and later calls return that same instance. An
		// IOException from the scan is rethrown unchecked and keeps no registry, so the next call
		// scans again.
		if (null == reg) {
			try {
				reg = createRegistry();
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
	
		}
		return reg;
	}
	
	@SuppressWarnings("unchecked")
	private DriverRegistry createRegistry() throws IOException {
		DriverRegistry reg = new DriverRegistry();
	
		ClassPath cp = ClassPath.from(cl);
	
		// Guava returns only classes directly in this package, not in subpackages.
		Set<ClassPath.ClassInfo> drvImpls = cp.getTopLevelClasses(pkgName);
	
		// These explicit handlers are used only when the scan returns no classes at all.
		if (drvImpls.isEmpty()) {
			/* Fall back to the known handlers when the package scan finds nothing */
			processClass(HPDeviceInfoHandler.class, reg);
			processClass(DeviceInfoHandler.class, reg);
			processClass(HPTunTapHandler.class, reg);
			processClass(InterfaceStatsHandler.class, reg);
			processClass(TPDeviceInfoHandler.class, reg);
		}
	
		for (ClassPath.ClassInfo ci : drvImpls) {
			Class<?> cls = ci.load();
			// Classes in the package that are not Drivers, such as Mibs, are skipped.
			if (Driver.class.isAssignableFrom(cls)) {
				processClass((Class<? extends Driver>) cls, reg);
			}
		}
	
		return reg;
	}

	/**
	 * This method constructs the bindings of interface and implementation
	 * and updates the DriverRegistry with those implementations.
	 *
	 */
	void processClass(Class<? extends Driver> cls, DriverRegistry reg) {
		// A Driver without @DriverImpl is ignored without a log entry.
		if(cls.isAnnotationPresent(DriverImpl.class)) {
			DriverImpl dimpl = cls.getAnnotation(DriverImpl.class);
			Vendor v = dimpl.vendor();
			Class<? extends Driver>[] arr = dimpl.iface();
		
			// One class may serve several interfaces. A later class bound to the same vendor and
			// interface replaces the earlier one.
			for (Class<? extends Driver> icls : arr) {
				reg.addDriver(v, icls.getName(), cls);
				logger.info("Added binding for iface:{} Impl:{} Vendor:{}",
						icls.getName(), cls.getName(), v.name());
			}
		}
	}
	
}
