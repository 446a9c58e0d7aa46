package com.hp.sdn.sins.dd.driver;

import com.hp.sdn.sins.dd.Driver;
import com.hp.sdn.sins.lib.IfCounterDesc;
import com.hp.sdn.sins.lib.InterfaceDesc;

import java.util.List;

/**
 * This class defines operations that can be invoked in order to obtain counters for given
 * interfaces.
 */
public interface InterfaceStatsDriver extends Driver {
    /**
     * Unlike the other drivers, these methods declare no SnmpException.
     */
    IfCounterDesc getCountersByIndex(int ifIndex);
    IfCounterDesc getCountersByIndex(InterfaceDesc ifDesc);
    /**
     * Batch form of the lookups above, taking a list of descriptors.
     */
    List<IfCounterDesc> getMatchingCounters(List<InterfaceDesc> ifDescList);
}
