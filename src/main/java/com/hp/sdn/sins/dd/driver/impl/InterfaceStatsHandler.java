/*
 * Fetches error, octet and speed counters for one interface index in a single SNMP request and
 * packs them into an IfCounterDesc. The insertion order of IF_STAT_GRP fixes both the order of the
 * requested OIDs and the positions parseResponse reads them from. The list method repeats the
 * single fetch per interface and drops those whose fetch throws SnmpException.
 */
package com.hp.sdn.sins.dd.driver.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.hp.api.Result;
import com.hp.sdn.sins.dd.SnmpException;
import com.hp.sdn.sins.dd.anno.impl.DriverImpl;
import com.hp.sdn.sins.dd.driver.InterfaceStatsDriver;
import com.hp.sdn.sins.dd.impl.Vendor;
import com.hp.sdn.sins.lib.IfCounterDesc;
import com.hp.sdn.sins.lib.InterfaceDesc;
import com.hp.sdn.sins.lib.snmp.BuilderFactory;
import com.hp.sdn.sins.lib.snmp.Codecs;
import com.hp.sdn.sins.lib.snmp.SnmpRequestBuilder;
import com.hp.sdn.sins.lib.snmp.Utils;
import com.hp.util.ip.IpAddress;
import com.hp.util.snmp.command.Command;
import com.hp.util.snmp.command.Oid;
import com.hp.util.snmp.command.SnmpAbstractCodec;
import com.hp.util.snmp.command.SnmpCommandProcessor;
import com.hp.util.snmp.command.SnmpError;
import com.hp.util.snmp.command.SnmpErrorDescriptor;
import com.hp.util.snmp.command.SnmpReadCommand;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DriverImpl(vendor = Vendor.ANY, iface = InterfaceStatsDriver.class)
public class InterfaceStatsHandler implements InterfaceStatsDriver {

    private static final Logger LOG = LoggerFactory.getLogger(InterfaceStatsHandler.class.getName());
    /**
     * LinkedHashMap keeps insertion order, which parseResponse relies on: in errors 0, out errors
     * 1, HC in octets 2, HC out octets 3, high speed 4. Reordering these puts values into the
     * wrong fields.
     */
    private static final Map<String, SnmpAbstractCodec<?>> IF_STAT_GRP = new LinkedHashMap<>();
    static {
        IF_STAT_GRP.put(Mibs.ifInErrors, Codecs.codecFor(Long.class));
        IF_STAT_GRP.put(Mibs.ifOutErrors, Codecs.codecFor(Long.class));
        IF_STAT_GRP.put(Mibs.ifHCInOctets, Codecs.codecFor(Long.class));
        IF_STAT_GRP.put(Mibs.ifHcOutOctets, Codecs.codecFor(Long.class));
        IF_STAT_GRP.put(Mibs.ifHighSpeed, Codecs.codecFor(Integer.class));
    }

    private Supplier<? extends SnmpRequestBuilder> bf;
    private final IpAddress target;
    private final SnmpCommandProcessor snmpClient;
    /**
     * Limit in milliseconds (3000) for each counter request.
     */
    private final long DEFAULT_TIMEOUT = 3 * 1000L;

    public InterfaceStatsHandler(IpAddress target, SnmpCommandProcessor snmpClient) {
        this.target = target;
        this.snmpClient = snmpClient;
        this.bf = new BuilderFactory();
    }

    @Override
    public IpAddress getIpAddress() {
        return this.target;
    }


    /**
     * A failed request throws, using UNKNOWN_ERROR when no error descriptor came back.
     */
    @Override
    public IfCounterDesc getCountersByIndex(int ifIndex) {
        List<Command<Oid>> cmd = cmdForIndex(ifIndex);

        Result<Void, SnmpErrorDescriptor, Void> res = snmpClient.executeSynchronously(cmd, DEFAULT_TIMEOUT);
        if (res.getCompletionState() != Result.CompletionState.SUCCESS) {
            SnmpErrorDescriptor edesc = res.getError();
            SnmpError err = edesc == null ? SnmpError.UNKNOWN_ERROR : edesc.getError();
            throw new SnmpException(err, "Retreiving Interface mibvars failed for index " + ifIndex);
        }

        return parseResponse(cmd, ifIndex);
    }

    @Override
    public IfCounterDesc getCountersByIndex(InterfaceDesc intf) {
       return getCountersByIndex(intf.getIfIndex());
    }

    /**
     * Interfaces whose fetch throws SnmpException are logged and left out, so the result can be
     * shorter than the input. Successful entries keep the input order.
     */
    @Override
    public List<IfCounterDesc> getMatchingCounters(List<InterfaceDesc> interfaces) {
        List<IfCounterDesc> retLst = new ArrayList<>();
        for (int i = 0; i < interfaces.size(); i++) {
            try {
                IfCounterDesc ctr = getCountersByIndex(interfaces.get(i));
                retLst.add(ctr);
            } catch (SnmpException ex) {
                LOG.error("Failed to fetch counters for ifindex", ex);
            }
        }

        return retLst;
    }

    /**
     * Reads the values the executed commands now hold, casting each by its fixed position.
     */
    private IfCounterDesc parseResponse(List<Command<Oid>> resp, int ifIndex) {
        Long ifInErr = ((SnmpReadCommand<Long>) resp.get(0)).get();
        Long ifOutErr = ((SnmpReadCommand<Long>) resp.get(1)).get();
        Long ifInBytes = ((SnmpReadCommand<Long>) resp.get(2)).get();
        Long ifOutBytes = ((SnmpReadCommand<Long>) resp.get(3)).get();
        Integer ifHighSpeed = ((SnmpReadCommand<Integer>) resp.get(4)).get();
        return new IfCounterDesc(ifIndex, ifHighSpeed, ifInBytes, ifOutBytes, ifInErr, ifOutErr);
    }

    private List<Command<Oid>> cmdForIndex(int ifIndex) {
        SnmpRequestBuilder sb = bf.get();
        for (String p : IF_STAT_GRP.keySet()) {
            // Each column OID gets the index appended, e.g. index 7 gives the column followed by
            // 7, decoded with that column's codec.
            sb.get(Utils.join(p, String.valueOf(ifIndex)), IF_STAT_GRP.get(p));
        }
        return sb.build();
    }

    @VisibleForTesting
    void setBuilderFactory(BuilderFactory bf) {
        this.bf = bf;
    }

}
