package com.hp.sdn.sins.dd.driver.impl;

import com.google.common.base.Supplier;
import com.hp.api.Result;
import com.hp.sdn.app.sentinel.snmp.SnmpUtils;
import com.hp.sdn.sins.dd.SnmpException;
import com.hp.sdn.sins.dd.anno.impl.DriverImpl;
import com.hp.sdn.sins.dd.driver.DeviceInfoDriver;
import com.hp.sdn.sins.dd.impl.Vendor;
import com.hp.sdn.sins.lib.InterfaceDesc;
import com.hp.sdn.sins.lib.snmp.BuilderFactory;
import com.hp.sdn.sins.lib.snmp.Codecs;
import com.hp.sdn.sins.lib.snmp.SnmpRequestBuilder;
import com.hp.sdn.sins.lib.snmp.Utils;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;
import com.hp.util.snmp.command.Command;
import com.hp.util.snmp.command.Oid;
import com.hp.util.snmp.command.ReadCommand;
import com.hp.util.snmp.command.SnmpAbstractCodec;
import com.hp.util.snmp.command.SnmpCommandProcessor;
import com.hp.util.snmp.command.SnmpError;
import com.hp.util.snmp.command.SnmpErrorDescriptor;
import com.hp.util.snmp.command.SnmpReadCommand;
import com.hp.util.snmp.command.SnmpReadListCommand;
import com.hp.util.tuple.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class handles device information related operations.
 * 
 */
@DriverImpl(vendor = Vendor.ANY, iface = DeviceInfoDriver.class)
public class DeviceInfoHandler
        implements DeviceInfoDriver {

    private final IpAddress target;
    private final SnmpCommandProcessor snmpClient;

    /**
     * Scalar system-group objects; the trailing .0 selects the single instance, so each one is
     * read with a plain get.
     */
    private final Oid sysObjId = Oid.valueOf(".1.3.6.1.2.1.1.2.0");
    private final Oid sysDescr = Oid.valueOf(".1.3.6.1.2.1.1.1.0");
    private final Oid sysLoc = Oid.valueOf(".1.3.6.1.2.1.1.6.0");
    private final Oid sysName = Oid.valueOf(".1.3.6.1.2.1.1.5.0");
    /**
     * Default timeout to use on snmp read operations (ms)
     */
    private final long DEFAULT_TIMEOUT = 3000L;
    /**
     * Only entPhysicalClass rows equal to this value are checked by isV3ModuleSupported for a V2
     * or V3 marker in their description.
     */
    public static final int PHYSICAL_CLASS_TYPE = 9; // Refer to -> entPhysicalClasses

    private static final String DOT1Q_VLAN_NAME_OID = ".1.3.6.1.2.1.17.7.1.4.3.1.1";
    private static final String DOT1Q_VLAN_STATUS_OID = ".1.3.6.1.2.1.17.7.1.4.3.1.5";

    /**
     * The separator getLastAsInt uses to find the last sub-identifier.
     */
    private static final char DOT_CHAR = '.';

    private static final Map<String, SnmpAbstractCodec<?>> IF_DESC_MIB_GROUP;

    static {
        // LinkedHashMap keeps insertion order, and that order fixes positions 0 to 8 of the
        // command list built by cmdLstForIndex. Both getIfDesc methods read results back by those
        // positions and cast them, so reordering, adding or removing an entry breaks them.
        IF_DESC_MIB_GROUP = new LinkedHashMap<>();
        IF_DESC_MIB_GROUP.put(Mibs.ifDescr, Codecs.codecFor(String.class));
        IF_DESC_MIB_GROUP.put(Mibs.ifType, Codecs.codecFor(Integer.class));
        IF_DESC_MIB_GROUP.put(Mibs.ifMtu, Codecs.codecFor(Integer.class));
        IF_DESC_MIB_GROUP.put(Mibs.ifSpeed, Codecs.codecFor(Long.class));
        // Position 4, read back as the physical address.
        IF_DESC_MIB_GROUP.put(Mibs.ifPhysicalAddress, Codecs.codecFor(MacAddress.class));
        // Position 5, read back as the admin status.
        IF_DESC_MIB_GROUP.put(Mibs.ifAdminStatus, Codecs.codecFor(Utils.IfStatus.class));
        // Position 6, read back as the oper status.
        IF_DESC_MIB_GROUP.put(Mibs.ifOperStatus, Codecs.codecFor(Utils.IfStatus.class));
        IF_DESC_MIB_GROUP.put(Mibs.ifName, Codecs.codecFor(String.class));
        IF_DESC_MIB_GROUP.put(Mibs.ifAlias, Codecs.codecFor(String.class));
    }

    /**
     * Not final so setBuilderFactory can replace it. Every request calls get() once for its own
     * builder.
     */
    private Supplier<? extends SnmpRequestBuilder> builderFactory;

    public DeviceInfoHandler(IpAddress target, SnmpCommandProcessor snmpClient) {
        this.target = target;
        this.snmpClient = snmpClient;
        this.builderFactory = new BuilderFactory();
    }

    @Override
    public IpAddress getIpAddress() {
        return this.target;
    }

    @Override
    public Oid getSysObjId()
            throws SnmpException {

        // A single get, so cmd.get(0) is the read command that holds the value after execution.
        final List<Command<Oid>> cmd = builderFactory.get()
                .get(sysObjId, Oid.class)
                .build();
        Result<Void, SnmpErrorDescriptor, Void> res = this.snmpClient.executeSynchronously(cmd, this.DEFAULT_TIMEOUT);
        return DeviceInfoHandler.<Void, Void, Oid>handleReadResult(res, (ReadCommand) cmd.get(0));
    }

    @Override
    public String getSysDescr()
            throws SnmpException {
        return getStringFrom(this.sysDescr);
    }

    @Override
    public String getSysLoc()
            throws SnmpException {
        return getStringFrom(this.sysLoc);
    }

    @Override
    public String getSysName()
            throws SnmpException {
        return getStringFrom(this.sysName);
    }

    @Override
    public void setSysName(String name)
            throws SnmpException {
        setStringAt(this.sysName, name);
    }

    public void setSysLoc(String newloc)
            throws SnmpException {
        setStringAt(this.sysLoc, newloc);
    }

    /**
     * Reads one string-valued object. The value is returned only on SUCCESS; otherwise
     * SnmpException carries the error and its cause.
     */
    String getStringFrom(Oid oid) {
        final List<Command<Oid>> cmd = builderFactory.get()
                .get(oid, String.class)
                .build();
        final Result<Void, SnmpErrorDescriptor, Void> res = this.snmpClient.executeSynchronously(cmd, this.DEFAULT_TIMEOUT);
        // The cast holds because the list contains only the one string read built above.
        final SnmpReadCommand<String> getCmd = (SnmpReadCommand<String>) cmd.get(0);
        if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
            return getCmd.get();
        } else {
            throw new SnmpException(res.getError().getError(), res.getError().getCause());
        }
    }

    /**
     * Writes one string. On failure the exception message names both the value and the OID.
     */
    void setStringAt(final Oid oid, final String toSet)
            throws SnmpException {
        final List<Command<Oid>> cmd = builderFactory.get()
                .set(oid, String.class, toSet)
                .build();
        final Result<Void, SnmpErrorDescriptor, Void> res = this.snmpClient.executeSynchronously(cmd, this.DEFAULT_TIMEOUT);

        if (res.getCompletionState() != Result.CompletionState.SUCCESS) {
            throw new SnmpException(res.getError().getError(), "Error setting string " + toSet
                    + " OID: " + oid.getId());
        }
    }

    /**
     * Helper method to parse the Result of a read operation and return the
     * handle result as the declared type. Declared type must be parsed to the
     * method in order for Java to perform type inference
     *
     * @param <R> The result return type from the snmp operation
     * @param <C> The context type
     * @param <D> The desired type of the result from
     * @param res The result object to extract result from
     * @param cmd The command that generated the result
     * @return The value of the result parsed to D
     * @throws SnmpException
     */
    private static <R, C, D> D handleReadResult(Result<R, SnmpErrorDescriptor, C> res, ReadCommand<?, D, ?> cmd)
            throws SnmpException {
        // The command's value is read only after a successful execution.
        if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
            return cmd.get();
        } else {
            throw new SnmpException(res.getError().getError(), res.getError().getCause());
        }
    }

    /**
     * Replaces the supplier used by every later request on this handler.
     */
    void setBuilderFactory(BuilderFactory bf) {
        this.builderFactory = bf;
    }

    /**
     * Gets the ifIndex for a particular IP address. This value can be used to
     * find out more information about the interface
     * 
     * @param ip the ip address of the interface
     * @return the ifindex
     * @throws SnmpException if there is an issue communicating with the switch
     */
    @Override
    public int getIpIfIndex(IpAddress ip)
            throws SnmpException {

        // -1 never reaches the caller: success overwrites it and failure throws.
        int ifIndex = -1;
        // The IP address text is the row instance, so one direct get finds the row without walking
        // the table.
        final Oid ipIndex = Oid.valueOf(Utils.join(Mibs.ipAdEntIfIndex, ip.toString()));

        final List<Command<Oid>> getIdx = builderFactory.get()
                .get(ipIndex, Integer.class)
                .build();
        final Result<Void, SnmpErrorDescriptor, Void> res = this.snmpClient.executeSynchronously(getIdx, this.DEFAULT_TIMEOUT);

        if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
            SnmpReadCommand<Integer> rcmd = (SnmpReadCommand<Integer>) getIdx.get(0);
            ifIndex = rcmd.get();
        } else {
            SnmpErrorDescriptor edesc = res.getError();
            // A failure with no descriptor is reported as UNKNOWN_ERROR.
            final SnmpError err = edesc == null ? SnmpError.UNKNOWN_ERROR : edesc.getError();
            throw new SnmpException(err, "Cannot find ipAdEntIfIndex for " + ip);
        }

        return ifIndex;
    }

    @Override
    public InterfaceDesc getIfDesc(int ifIndex)
            throws SnmpException {
        InterfaceDesc idesc;
        // Interface indices start at 1, so zero or negative values are rejected before any request
        // is sent.
        if (ifIndex <= 0) {
            throw new IllegalArgumentException("Invalid IfIndex specified " + ifIndex);
        }

        // Nine reads for this one interface, in IF_DESC_MIB_GROUP order, sent as one request.
        final List<Command<Oid>> cmdLst = cmdLstForIndex(ifIndex);

        idesc = null;
        final Result<Void, SnmpErrorDescriptor, Void> res = this.snmpClient.executeSynchronously(cmdLst, this.DEFAULT_TIMEOUT);

        // Positions below follow IF_DESC_MIB_GROUP order. Unlike getIfDesc(), empty strings are
        // kept as they are.
        if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
            // read in values and convert to interfaceDesc
            final String ifDescr = ((SnmpReadCommand<String>) cmdLst.get(0)).get();
            final int ifType = ((SnmpReadCommand<Integer>) cmdLst.get(1)).get();
            final int ifMtu = ((SnmpReadCommand<Integer>) cmdLst.get(2)).get();
            final long ifSpeed = ((SnmpReadCommand<Long>) cmdLst.get(3)).get();
            final MacAddress physAddr = ((SnmpReadCommand<MacAddress>) cmdLst.get(4)).get();
            final Utils.IfStatus admStatus = ((SnmpReadCommand<Utils.IfStatus>) cmdLst.get(5)).get();
            final Utils.IfStatus operStatus = ((SnmpReadCommand<Utils.IfStatus>) cmdLst.get(6)).get();
            final String ifName = ((SnmpReadCommand<String>) cmdLst.get(7)).get();
            final String ifAlias = ((SnmpReadCommand<String>) cmdLst.get(8)).get();

            // alias and ifname are not neccessary to build this
            idesc = new InterfaceDesc(ifIndex, ifDescr, ifName, ifAlias,
                                      ifType, ifSpeed, ifMtu, physAddr, operStatus, admStatus);
        } else {
            SnmpErrorDescriptor edesc = res.getError();
            final SnmpError err = edesc == null ? SnmpError.UNKNOWN_ERROR : edesc.getError();
            throw new SnmpException(err, "Retreiving Interface mibvars failed for index " + ifIndex);
        }

        return idesc;
    }

    private List<Command<Oid>> cmdLstForIndex(int ifIndex) {

        // one read per interface MIB column, in the insertion order of IF_DESC_MIB_GROUP
        final SnmpRequestBuilder sb = builderFactory.get();
        for (String p : IF_DESC_MIB_GROUP.keySet()) {
            // Each column OID gets ifIndex appended as its instance, so all reads target the same
            // table row.
            sb.get(Utils.join(p, String.valueOf(ifIndex)), IF_DESC_MIB_GROUP.get(p));
        }

        return sb.build();
    }

    /**
     * The method returns HP proprietary MIB
     * (hpSwitchAllowV2Modules(1.3.6.1.4.1.11.2.14.11.5.1.7.1.1.15)) value for
     * the switch. The OID defines whether V1/V2 module is supported by the V3
     * module. If the value is disable(2), it implies that V2 module is not
     * allowed on a V3 module and if the value is enabled(1), it implies V2
     * modules is allowed on top of V3 module.
     *
     * @param snmpClient The SNMP client which is being used
     * @param timeout A timeout to be used (ms)
     * @return Returns true if the hpSwitchAllowV2Modules is enabled else false.
     * @throws com.hp.sdn.sins.dd.SnmpException
     */
    public boolean isHpSwitchAllowV2Module(SnmpCommandProcessor snmpClient, long timeout) throws SnmpException {
        // Stays false when the object is missing on the device.
        boolean ret = false;
        final List<Command<Oid>> cmd = builderFactory.get()
                .get(Oid.valueOf(Mibs.hpSwitchAllowV2Modules), Utils.EnableDisableEnum.class)
                .build();
        final SnmpReadCommand<Utils.EnableDisableEnum> rcmd = (SnmpReadCommand<Utils.EnableDisableEnum>) cmd.get(0);
        // Uses the client and timeout passed in, not this handler's own snmpClient and
        // DEFAULT_TIMEOUT.
        final Result<Void, SnmpErrorDescriptor, Void> res = snmpClient.executeSynchronously(cmd, timeout);
        if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
            ret = rcmd.get() == Utils.EnableDisableEnum.ENABLE;
        } else {
            final SnmpErrorDescriptor edesc = res.getError();
            final SnmpError err = edesc == null ? SnmpError.UNKNOWN_ERROR : edesc.getError();
            // A varbind error is taken to mean the object is absent, so the result is false
            // instead of an exception.
            if (err == SnmpError.RESPONSE_PDU_VARBIND_ERROR) {
                ret = false; // This mean this OID doesn't exist on the device.
            } else {
                throw new SnmpException(err, "Failed to get hpSwitchAllowV2Modules from " + this.target); 
            }
        }
        return ret;
    }

    public Utils.ModuleVersion getModuleVersion(String desc) {
        Utils.ModuleVersion version = null;
        // Upper-casing makes the match case-insensitive. "V3" is tested first, so a description
        // naming both counts as VER3. Without either marker the result is null, and a null desc
        // throws NullPointerException.
        final String modelName = desc.toUpperCase();
        if (modelName.contains("V3")) {
            version = Utils.ModuleVersion.VER3;
        } else if (modelName.contains("V2")) {
            version = Utils.ModuleVersion.VER2;
        }
        return version;
    }

    /**
     * Determines whether only V3 modules are supported on the device
     * connected and returns a boolean response.
     *
     * @return boolean True if V3 modules are present and the HP switch
     * proprietary value does not allow V2 modules.
     * @throws SnmpException if a Snmp exception occured
     */

    @Override
    public boolean isV3ModuleSupported()
            throws SnmpException {
        boolean v2ModulePresent = false;
        boolean v3ModulePresent = false;
        boolean onlyV3exists = false;
        List<Command<Oid>> commands = new ArrayList<>();

        // Class and description columns are walked in the same request so their rows can be
        // paired.
        SnmpReadListCommand<Integer> entityPhysicalClass = new SnmpReadListCommand<>(
                                                                                     Oid.valueOf(Mibs.Entity_Mib_Physical_Class),
                                                                                     new SnmpUtils.IntegerSnmpCodec());

        SnmpReadListCommand<String> entityPhysicalDescription = new SnmpReadListCommand<>(
                                                                                          Oid.valueOf(Mibs.Entity_Mib_Physical_Desc),
                                                                                          new SnmpUtils.StringSnmpCodec());

        // Add all the commands to the list of commands.
        commands.add(entityPhysicalClass);
        commands.add(entityPhysicalDescription);

        int commandsSize = commands.size();
        Result<Void, SnmpErrorDescriptor, Void> res = snmpClient.executeSynchronously(commands, this.DEFAULT_TIMEOUT);
        if (Result.CompletionState.SUCCESS == res.getCompletionState()) {
            // Rows are read only while the list still holds the two commands that were sent.
            if (commandsSize ==  commands.size()) {
                List<Pair<Oid, Integer>> physicalClassList = entityPhysicalClass.get();
                List<Pair<Oid, String>> physicalDescList = entityPhysicalDescription.get();
                // Rows are paired by list position, so both walks must return the same rows in the
                // same order. The description list must be at least as long as the class list.
                int size = physicalClassList.size();
                for (int i = 0; i < size; i++) {
                    if (physicalClassList.get(i).getSecond() == PHYSICAL_CLASS_TYPE) {
                        String desc = physicalDescList.get(i).getSecond();
                        Utils.ModuleVersion version = getModuleVersion(desc);
                        if (version != null) {
                            if (version == Utils.ModuleVersion.VER2) {
                                v2ModulePresent = true;
                            } else if (version == Utils.ModuleVersion.VER3) {
                                v3ModulePresent = true;
                            }
                        }
                    }
                }
            }

            // Outcome: only V2 modules gives false. Any V3 module gives true exactly when the
            // switch disallows V2 modules. With no recognised module the result is false and no
            // extra query is sent. Example: a V3 module with hpSwitchAllowV2Modules ENABLE gives
            // false.
            if (v2ModulePresent && !v3ModulePresent) {
                onlyV3exists = false; // We have only V2 modules
            } else if (!v2ModulePresent && v3ModulePresent || (v2ModulePresent && v3ModulePresent)) {
                boolean allowV2mod = isHpSwitchAllowV2Module(snmpClient, this.DEFAULT_TIMEOUT);
                onlyV3exists = !allowV2mod;
            }
        } else {
            throw new SnmpException(res.getError().getError(), res.getError().getCause());
        }
        return onlyV3exists;
    }

    /**
     * Walks the ifIndex column. Each Pair holds the row OID and the index value.
     */
    public List<Pair<Oid, Integer>> getIfIndex()
            throws SnmpException {

        List<Command<Oid>> commands = new ArrayList<>();
        // Build new command.
        SnmpReadListCommand<Integer> cmd = new SnmpReadListCommand<>(Oid.valueOf(Mibs.ifIndex),
                                                                     new SnmpUtils.IntegerSnmpCodec());

        // Add all commands to the list of commands.
        commands.add(cmd);
        // Get result.
        Result<Void, SnmpErrorDescriptor, Void> res = this.snmpClient.executeSynchronously(commands, this.DEFAULT_TIMEOUT);
        if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
            return cmd.get();
        } else {
            throw new SnmpException(res.getError().getError(), res.getError().getCause());
        }

    }

    @Override
    public List<InterfaceDesc> getIfDesc()
            throws SnmpException {
        List<InterfaceDesc> intDescList = new ArrayList<>();
        InterfaceDesc idesc;

        // One request is sent per interface after the walk. The first failing interface aborts the
        // whole call and no partial list is returned.
        for (Pair<Oid, Integer> ifIndexPair : getIfIndex()) {

            final List<Command<Oid>> cmdLst = cmdLstForIndex(ifIndexPair.getSecond());

            idesc = null;
            final Result<Void, SnmpErrorDescriptor, Void> res = this.snmpClient.executeSynchronously(cmdLst, this.DEFAULT_TIMEOUT);

            // On success, empty descr, name and alias strings become null.
            if (res.getCompletionState() == Result.CompletionState.SUCCESS) {
                // read in values and convert to interfaceDesc
                final String ifDescr = ((SnmpReadCommand<String>) cmdLst.get(0)).get().isEmpty() ? null : ((SnmpReadCommand<String>) cmdLst.get(0)).get();
                final int ifType = ((SnmpReadCommand<Integer>) cmdLst.get(1)).get();
                final int ifMtu = ((SnmpReadCommand<Integer>) cmdLst.get(2)).get();
                final long ifSpeed = ((SnmpReadCommand<Long>) cmdLst.get(3)).get();
                final MacAddress physAddr = ((SnmpReadCommand<MacAddress>) cmdLst.get(4)).get();
                final Utils.IfStatus admStatus = ((SnmpReadCommand<Utils.IfStatus>) cmdLst.get(5)).get();
                final Utils.IfStatus operStatus = ((SnmpReadCommand<Utils.IfStatus>) cmdLst.get(6)).get();
                final String ifName = ((SnmpReadCommand<String>) cmdLst.get(7)).get().isEmpty() ? null : ((SnmpReadCommand<String>) cmdLst.get(7)).get();
                final String ifAlias = ((SnmpReadCommand<String>) cmdLst.get(8)).get().isEmpty() ? null : ((SnmpReadCommand<String>) cmdLst.get(8)).get();

                // alias and ifname are not neccessary to build this
                idesc = new InterfaceDesc(ifIndexPair.getSecond(), ifDescr, ifName, ifAlias,
                                          ifType, ifSpeed, ifMtu, physAddr, operStatus, admStatus);
                intDescList.add(idesc);
            } else {
                SnmpErrorDescriptor edesc = res.getError();
                final SnmpError err = edesc == null ? SnmpError.UNKNOWN_ERROR : edesc.getError();
                throw new SnmpException(err, "Retreiving Interface mibvars failed for device " + this.target);
            }
        }

        return intDescList;
    }

    /**
     * This method gets the last subindex of the OID as Integer
     *
     * @param oid OID whose last subindex has to be returned as int
     * @return int representing the most significant subindex of the OID
     */
    private static int getLastAsInt(final String oid) {
        // Returns -1 for null, for empty text, or when there is no dot. Example:
        // ".1.3.6.1.2.1.17.7.1.4.3.1.1.100" gives 100.
        int index = -1;
        if (null != oid && !oid.isEmpty()) {
            index = oid.lastIndexOf(DOT_CHAR);
            if (-1 != index) {
                // A trailing dot or a non-numeric last part throws NumberFormatException.
                index = Integer.parseInt(oid.substring(index + 1));
            }
        }
        return index;
    }
    
    @Override
    public List<Integer> getAllVlans() throws SnmpException{
        List<Integer> vlans = new ArrayList<>();
        List<Command<Oid>> commands = new ArrayList<>();


        // Status and name columns are walked in one request and paired by position.
        SnmpReadListCommand<SnmpUtils.RowStatus> vStatusCmd = new SnmpReadListCommand<>(Oid.valueOf(DOT1Q_VLAN_STATUS_OID), new SnmpUtils.RowStatusCodec());
        SnmpReadListCommand<String> vnameCmd = new SnmpReadListCommand<>(Oid.valueOf(DOT1Q_VLAN_NAME_OID), new SnmpUtils.StringSnmpCodec());

        // Add all commands to the list of commands.
        commands.add(vStatusCmd);
        commands.add(vnameCmd);
        int sentSize = commands.size();
        Result<Void, SnmpErrorDescriptor, Void> res = snmpClient.executeSynchronously(commands, this.DEFAULT_TIMEOUT);
        if (Result.CompletionState.SUCCESS == res.getCompletionState()) {
            if (commands.size() == sentSize) {
                List<Pair<Oid, SnmpUtils.RowStatus>> statusList = vStatusCmd.get();
                List<Pair<Oid, String>> vnamePair = vnameCmd.get();
                // The loop runs over the name rows. The status entry at the same position decides
                // inclusion, so the status list must be at least as long.
                int size = vnamePair.size();
                for (int i = 0; i < size; ++i) {
                    SnmpUtils.RowStatus curRowStatus = statusList.get(i).getSecond();
                    if (SnmpUtils.RowStatus.ACTIVE == curRowStatus) {
                        Pair<Oid, String> vp = vnamePair.get(i);
                        // The VLAN id is the last sub-identifier of the name row's OID; only
                        // ACTIVE rows are kept.
                        int vid = getLastAsInt(vp.getFirst().getId());
                        vlans.add(vid);
                    }
                }

            }
        } else {
            throw new SnmpException(res.getError().getError(), res.getError().getCause());
        }
        return vlans;
    }
}
