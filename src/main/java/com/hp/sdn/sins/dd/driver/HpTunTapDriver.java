package com.hp.sdn.sins.dd.driver;

import com.hp.sdn.sins.dd.SnmpException;

/**
 * This class extends the tunneling driver with HP specific queries: OOBM connectivity, the
 * controller VLAN and whether SNMPv1 modules are allowed.
 */
public interface HpTunTapDriver extends TunTapDriver {
    /**
     * Each query reports SNMP failures through the unchecked SnmpException.
     */
    boolean isDeviceConnectedViaOOBM() throws SnmpException;
    int getControllerVlanId() throws SnmpException;
    boolean v1ModulesAllowed() throws SnmpException;
}
