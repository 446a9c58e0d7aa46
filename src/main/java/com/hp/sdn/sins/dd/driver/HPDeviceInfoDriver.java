package com.hp.sdn.sins.dd.driver;

import com.hp.of.lib.dt.DataPathInfo;
import com.hp.sdn.sins.dd.Driver;
import com.hp.sdn.sins.dd.SnmpException;

import java.util.List;

/**
 * This class defines all the HP specific information that can be obtained using SNMP device
 */
public interface HPDeviceInfoDriver extends Driver {
    /**
     * VLAN ids the given datapath is a member of.
     */
    List<Integer> getMemberVlans(DataPathInfo dpi) throws SnmpException; // Member vlans

}
