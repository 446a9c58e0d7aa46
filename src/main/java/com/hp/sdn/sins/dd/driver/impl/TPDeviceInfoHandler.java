/*
 * Reads the per-tier utilization column of an enterprise SNMP table from one target device. It
 * walks the column with a single synchronous command and returns just the integer values, in the
 * order the walk delivers them. The target and command processor are fixed at construction, and
 * every call issues a fresh request.
 */
package com.hp.sdn.sins.dd.driver.impl;

import com.hp.api.Result;
import com.hp.sdn.app.sentinel.snmp.SnmpUtils;
import com.hp.sdn.sins.dd.SnmpException;
import com.hp.sdn.sins.dd.anno.impl.DriverImpl;
import com.hp.sdn.sins.dd.driver.TPDeviceInfoDriver;
import com.hp.sdn.sins.dd.impl.Vendor;
import com.hp.util.ip.IpAddress;
import com.hp.util.snmp.command.Command;
import com.hp.util.snmp.command.Oid;
import com.hp.util.snmp.command.SnmpCommandProcessor;
import com.hp.util.snmp.command.SnmpErrorDescriptor;
import com.hp.util.snmp.command.SnmpReadListCommand;
import com.hp.util.tuple.Pair;

import java.util.ArrayList;
import java.util.List;

@DriverImpl(vendor = Vendor.ANY, iface = TPDeviceInfoDriver.class)
public class TPDeviceInfoHandler
implements TPDeviceInfoDriver
{
	private final IpAddress target;
	private final SnmpCommandProcessor snmpClient;

	private final long DEFAULT_TIMEOUT = 3000;

	public TPDeviceInfoHandler(IpAddress target, SnmpCommandProcessor snmpClient) {
		this.target = target;
		this.snmpClient = snmpClient;
	}

	@Override 
	public IpAddress getIpAddress ()
	{
		return target;
	}

	@Override
	public List<Integer> getNpStatsTiersUtilPercent() throws SnmpException{
		List<Integer> tierPercentList = new ArrayList<Integer>();

		List<Command<Oid>> commands = new ArrayList<Command<Oid>>();
		
		// A list read walks the whole column, and each result pairs the row's full OID with its
		// value decoded by the integer codec.
		SnmpReadListCommand<Integer> cmd = 
				new SnmpReadListCommand<Integer>(Oid.valueOf(Mibs.npStatsTiersUtilizationPercent), new SnmpUtils.IntegerSnmpCodec());
		commands.add(cmd);

		Result<Void, SnmpErrorDescriptor, Void> res = snmpClient.executeSynchronously(commands, DEFAULT_TIMEOUT);
		if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
			// Values are taken from cmd only after a successful completion, and the row OIDs are
			// dropped. A device with rows for three tiers yields a list of three integers, and an
			// empty column yields an empty list.
			List<Pair<Oid, Integer>> tierList = cmd.get();
			for(Pair<Oid, Integer> tierPercent : tierList){
				tierPercentList.add(tierPercent.getSecond());
			}
			return tierPercentList;
		}

		// Any state other than SUCCESS ends here, with the processor's error descriptor attached.
		throw SnmpException.exceptionFor("Retrieving npStatsTiersUtilizationPercent failed for device " +  target, res.getError());
	}

}
