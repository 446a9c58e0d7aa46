package com.hp.sdn.sins.dd.driver;

import com.hp.sdn.sins.dd.Driver;
import com.hp.sdn.sins.dd.SnmpException;

import java.util.List;

/**
 * This class defines all the TPipe specific information that can be obtained using SNMP device
 */
public interface TPDeviceInfoDriver extends Driver {
    /**
     * One utilization percentage per tier, as whole numbers.
     */
    List<Integer> getNpStatsTiersUtilPercent() throws SnmpException;

}
