/*
 * Holds the SNMP object identifiers that the drivers read, as dotted strings ready for
 * Oid.valueOf, as TPDeviceInfoHandler does with the tier utilization column. Entries ending in .0
 * name a single scalar instance and are read directly. The others name table columns, which are
 * walked and return each row with its index appended. Fields of an interface are implicitly
 * public, static and final, so any class can use them through Mibs without implementing it.
 */
package com.hp.sdn.sins.dd.driver.impl;

/**
 * This class contains all snmp mibs that are used by SNMP
 * based drivers
 *
 */
public interface Mibs {

	/**
	 * OIDs under .1.3.6.1.2.1 belong to the standard MIB-2 tree, while those under .1.3.6.1.4.1
	 * sit in the private enterprise arc, so only devices that implement that enterprise MIB answer
	 * them.
	 */
	public static final String soid = ".1.3.6.1.2.1.1.2.0";
	public static final String sname = ".1.3.6.1.2.1.1.5.0";
	public static final String sdesc = ".1.3.6.1.2.1.1.1.0";
	public static final String sloc = ".1.3.6.1.2.1.1.6.0";
	public static final String hpFirmVer = ".1.3.6.1.4.1.11.2.14.11.5.1.1.3.0";
	public static final String d1qvlsn = ".1.3.6.1.2.1.17.7.1.4.3.1.1"; // vlan static name
	public static final String d1qvlcep = ".1.3.6.1.2.1.17.7.1.4.2.1.4"; //vlan current egress port 
	public static final String d1qvcup = ".1.3.6.1.2.1.17.7.1.4.2.1.5"; // vlan current untag port
	public static final String d1qvlstatus = ".1.3.6.1.2.1.17.7.1.4.3.1.5";
	public static final String tunnelStatus = ".1.3.6.1.2.1.10.131.1.1.3.1.7";
	public static final String tunnelStorageType = ".1.3.6.1.2.1.10.131.1.1.3.1.8";
	/**
	 * Unlike the neighbouring tunnel columns, this one lies in the enterprise arc rather than the
	 * standard tree.
	 */
	public static final String tunnelSrcPort = ".1.3.6.1.4.1.11.2.14.11.1.10.1.2.3.1.1";
	public static final String tunnelIfIndex = ".1.3.6.1.2.1.10.131.1.1.3.1.6";
	public static final String hpicf_Service_TunnelType = ".1.3.6.1.4.1.11.2.14.11.5.1.100.1.2.1.1";
	public static final String hpicf_Service_TunnelName = ".1.3.6.1.4.1.11.2.14.11.5.1.100.1.2.1.2";

	/* Entity Mib */
	public static final String Entity_Mib_Physical_Class = ".1.3.6.1.2.1.47.1.1.1.1.5" ;
	public static final String Entity_Mib_Physical_Desc = ".1.3.6.1.2.1.47.1.1.1.1.2" ;

	/**
	 * Both are scalar .0 instances, so a read returns one value rather than a table.
	 */
	public static final String hpSwitchAllowV1Modules = ".1.3.6.1.4.1.11.2.14.11.5.1.7.1.1.14.0" ;
	public static final String hpSwitchAllowV2Modules = ".1.3.6.1.4.1.11.2.14.11.5.1.7.1.1.15.0" ;
	
	/* npUtilizationMib 1.3.6.1.4.1.10734.3.3.2.10.2.1 */
	public static final String npStatsTiersUtilizationPercent = ".1.3.6.1.4.1.10734.3.3.2.10.2.1.7";
	
	/* Ip Forwarding */
	public static final String ipForwarding = ".1.3.6.1.2.1.4.1.0";
	
	/**
	 * Both IP address columns share the prefix .1.3.6.1.2.1.4.20.1, so rows from walks of the two
	 * can be joined on the same row suffix.
	 */
	public static final String ipAdEntAddr = ".1.3.6.1.2.1.4.20.1.1";
	
	public static final String ipAdEntIfIndex = ".1.3.6.1.2.1.4.20.1.2";

	//Interface Mibs
	public static final String ifNumber = ".1.3.6.1.2.1.2.1.0";
	public static final String ifDesc = ".1.3.6.1.2.1.2.2.1.2";
	public static final String ifName = ".1.3.6.1.2.1.31.1.1.1.1";
	public static final String ifAdminStatus = ".1.3.6.1.2.1.2.2.1.7";
	public static final String ifOperStatus = ".1.3.6.1.2.1.2.2.1.8";

	public static final String ifDescr = ".1.3.6.1.2.1.2.2.1.2";
	public static final String ifType = ".1.3.6.1.2.1.2.2.1.3";
	public static final String ifIndex = ".1.3.6.1.2.1.2.2.1.1";
	public static final String ifMtu = ".1.3.6.1.2.1.2.2.1.4";
	public static final String ifSpeed = ".1.3.6.1.2.1.2.2.1.5";
	public static final String ifPhysicalAddress = ".1.3.6.1.2.1.2.2.1.6";

	//Interface stats - 64 bits counters
	public static final String ifAlias = ".1.3.6.1.2.1.31.1.1.1.18";
	/**
	 * These columns sit under .1.3.6.1.2.1.31.1.1.1 and share the interface index with the
	 * .1.3.6.1.2.1.2.2.1 columns, so results from both groups can be joined on the OID suffix.
	 */
	public static final String ifHCInOctets = ".1.3.6.1.2.1.31.1.1.1.6";
	public static final String ifHcOutOctets = ".1.3.6.1.2.1.31.1.1.1.10";
	public static final String ifInHcUcPkts = ".1.3.6.1.2.1.31.1.1.1.7";
	public static final String ifInHcBcPkts = ".1.3.6.1.2.1.31.1.1.1.9";
	public static final String ifInHcMcPkts = ".1.3.6.1.2.1.31.1.1.1.8";
	public static final String ifOutHcUcPkts = ".1.3.6.1.2.1.31.1.1.1.11";
	public static final String ifOutHcBcPkts = ".1.3.6.1.2.1.31.1.1.1.13";
	public static final String ifOutHcMcPkts = ".1.3.6.1.2.1.31.1.1.1.12";

	//Interface stats - 32 bits counters
	public static final String ifInErrors = ".1.3.6.1.2.1.2.2.1.14";
	public static final String ifOutErrors =  ".1.3.6.1.2.1.2.2.1.20";
	public static final String ifInDiscards =  ".1.3.6.1.2.1.2.2.1.13";
	public static final String ifOutDiscards =  ".1.3.6.1.2.1.2.2.1.19";

	public static final String ifHighSpeed =  ".1.3.6.1.2.1.31.1.1.1.15";

	
}
