/*
 * Picks an SNMP key for a device by trying every key from the supplier against it. Each key gets
 * its own command processor and a system-name read. A key counts as working if that read returns
 * without an exception.
 */
package com.hp.sdn.sins.dd.impl;

import com.google.common.base.Supplier;
import com.hp.sdn.app.sentinel.model.SnmpKey;
import com.hp.sdn.sins.dd.SnmpException;
import com.hp.sdn.sins.dd.driver.DeviceInfoDriver;
import com.hp.sdn.sins.dd.driver.impl.DeviceInfoHandler;
import com.hp.sdn.sins.dd.driver.impl.TPDeviceInfoHandler;
import com.hp.util.Provider;
import com.hp.util.ip.IpAddress;
import com.hp.util.snmp.SnmpClient;
import com.hp.util.snmp.command.SnmpCommandProcessor;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The KeyFinder tries to determine the correct key, for an
 * ip address.
 */
public class KeyFinder implements Provider<SnmpKey, IpAddress> {
	
	protected Supplier<List<SnmpKey>> keySupplier;
	protected SnmpClient clnt;
	
	private static final Logger logger = LoggerFactory.getLogger(KeyFinder.class.getName());

	public KeyFinder(Supplier<List<SnmpKey>> keySupplier, SnmpClient sc) {
		this.keySupplier = keySupplier;
		this.clnt = sc;
	}

	public SnmpKey getSnmpKey(IpAddress ip) {
		List<SnmpKey> snmpKeys = keySupplier.get();
		logger.debug("Found [{}] keys from keyservice ", snmpKeys.size());
		SnmpKey retKey = null;
		// The loop does not stop at the first working key, so the last one that answers wins: with
		// keys A, B and C, where A and C answer, C is returned.
		for (SnmpKey key : snmpKeys) {
			try {
				DeviceInfoDriver did = getHandler(key, ip);
				did.getSysName();
				
				retKey = key;
			} catch (NullPointerException | IOException ex) {
				// Per-key failures are only logged, and the loop goes on to the next key.
				logger.error("Error creating command processor", ex);
			} catch (SnmpException se) {
				logger.error("Error querying sysname", se);
			}

		}
		// This is null when the list is empty or no key answered.
		return retKey;
	}

	@Override
	public SnmpKey get(IpAddress entity) {
		return getSnmpKey(entity);
	}

	DeviceInfoDriver getHandler(SnmpKey key, IpAddress ip)
			throws NullPointerException, IOException {
		// A new processor is built for each key, so one key's credentials never carry over to the
		// next attempt.
		SnmpCommandProcessor scp =
				new SnmpCommandProcessor(ip, key.getSnmpCredentials(), key.getConnectionConfig(), clnt);
		DeviceInfoDriver dh = new DeviceInfoHandler(ip, scp);

		new TPDeviceInfoHandler(ip, scp);
		return dh;
	}

}
