/*
 * Declares the basic SNMP queries a device driver answers: system object id, description, location
 * and name (which can also be set), interface lookups and descriptions, SNMPv3 module support and
 * VLANs. Every method may throw the unchecked SnmpException.
 */
package com.hp.sdn.sins.dd.driver;

import com.hp.sdn.sins.dd.Driver;
import com.hp.sdn.sins.dd.SnmpException;
import com.hp.sdn.sins.lib.InterfaceDesc;
import com.hp.util.ip.IpAddress;
import com.hp.util.snmp.command.Oid;

import java.util.List;

/**
 * This class defines all the basic information that can be obtained using SNMP device(SnmpDev)
 */
public interface DeviceInfoDriver extends Driver {

    Oid  getSysObjId() throws SnmpException;
    String getSysDescr() throws SnmpException;
    String getSysLoc() throws SnmpException;
    String getSysName() throws SnmpException;
    void setSysName(String name) throws SnmpException;
    /**
     * Finds the interface index that carries the given IP address; getIfDesc(int) takes an index
     * of this form.
     */
    int getIpIfIndex(IpAddress address) throws SnmpException;
    InterfaceDesc getIfDesc(int ifIndex) throws SnmpException;
    List<InterfaceDesc> getIfDesc() throws SnmpException;
    boolean isV3ModuleSupported() throws SnmpException;
    List<Integer> getAllVlans() throws SnmpException;

}
