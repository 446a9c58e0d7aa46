/*
 * Works out which VLANs belong to an OpenFlow datapath on an HP switch, using the switch's
 * firmware release and SNMP reads. getMemberVlans gets the sysDescr and the VLAN list from a
 * generic DeviceInfoHandler, maps the firmware version to a FirmwareRelease, and getVlans picks a
 * strategy for that release. COLORADO, MEMPHIS, NASHVILLE and ORLANDO filter all VLANs by the
 * datapath's VID. PORTLAND walks the OpenFlow instance table to find the datapath's row and reads
 * that row's member VLAN list. Every SNMP command goes through the injected processor with
 * DEFAULT_TIMEOUT, and a failed result becomes an SnmpException.
 */
package com.hp.sdn.sins.dd.driver.impl;

import com.hp.api.Result;
import com.hp.api.Result.CompletionState;
import com.hp.of.lib.dt.DataPathId;
import com.hp.of.lib.dt.DataPathInfo;
import com.hp.sdn.app.sentinel.snmp.SnmpUtils.ByteArraySnmpCodec;
import com.hp.sdn.app.sentinel.snmp.SnmpUtils.VidList;
import com.hp.sdn.app.sentinel.snmp.SnmpUtils.VidListSnmpCodec;
import com.hp.sdn.app.sentinel.snmp.SysDescr;
import com.hp.sdn.sins.dd.SnmpException;
import com.hp.sdn.sins.dd.anno.impl.DriverImpl;
import com.hp.sdn.sins.dd.driver.DeviceInfoDriver;
import com.hp.sdn.sins.dd.driver.HPDeviceInfoDriver;
import com.hp.sdn.sins.dd.impl.Vendor;
import com.hp.util.ip.IpAddress;
import com.hp.util.snmp.command.Command;
import com.hp.util.snmp.command.Oid;
import com.hp.util.snmp.command.SnmpCommandProcessor;
import com.hp.util.snmp.command.SnmpErrorDescriptor;
import com.hp.util.snmp.command.SnmpReadCommand;
import com.hp.util.snmp.command.SnmpReadListCommand;
import com.hp.util.tuple.Pair;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps only the target address and command processor given at construction; each lookup sends
 * fresh SNMP commands, so nothing is cached between calls.
 */
@DriverImpl(vendor=Vendor.HP,iface=HPDeviceInfoDriver.class)
public class HPDeviceInfoHandler implements HPDeviceInfoDriver {
    private static final Logger log = LoggerFactory.getLogger(HPDeviceInfoHandler.class.getName());
    private final IpAddress targetIP;
    private final SnmpCommandProcessor scp;
   private final Long DEFAULT_TIMEOUT = 5000L;
   /**
    * Column walked to list every OpenFlow instance's datapath ID; each OID it returns is this
    * prefix followed by the instance's row index.
    */
   private static final String hpicf_OpenFlowInstance_DatapathID = "1.3.6.1.4.1.11.2.14.11.5.1.89.1.4.1.11";
   /**
    * Member-VLAN column of the same table; the row index found under the datapath column is
    * appended here to address one instance.
    */
   private static final String hpicf_OpenFlowInstance_Members = "1.3.6.1.4.1.11.2.14.11.5.1.89.1.4.1.26";
   /**
    * Lies just above the 12-bit VLAN ID range (0–4095), so the value cannot collide with a real
    * VLAN.
    */
   private static final int AGGREGATE_VID = 4096;
   /**
    * Row-index suffix that, appended to the datapath column, names the aggregate instance's row;
    * used only by checkIfAggregateInstance.
    */
   private static final String hpicf_OpenFlowInstance_aggregate_DatapathID = ".9.97.103.103.114.101.103.97.116.101";
   
    public HPDeviceInfoHandler(IpAddress targetIP, SnmpCommandProcessor scp) {
        this.targetIP = targetIP;
        this.scp = scp;
    }
    
    @Override
    public IpAddress getIpAddress() {
        return targetIP;
    }
    
    @Override
   public List<Integer> getMemberVlans(DataPathInfo dpi) throws SnmpException {
       DataPathId dpid = dpi.dpid();
       log.debug("Fetching member vlans for dpid - {}" ,dpid);
       // The sysDescr and the full VLAN list come from the generic driver on the same address and
       // processor.
       DeviceInfoDriver did = new DeviceInfoHandler(targetIP,scp);
       SysDescr sdesc = SysDescr.parse(did.getSysDescr());
       log.debug("Parsed SNMP sysdescr IP:{} DPID:{} sysdesc: {}",targetIP,dpid,sdesc);
       // When the sysDescr text cannot be parsed, a descriptor is built from the datapath's own
       // hardware and software descriptions, so a firmware version is still available.
       if(null == sdesc){
           log.debug("Sysdescr is null");
           sdesc = new SysDescr(dpi.hardwareDescription(),"",dpi.softwareDescription());
       }
       FirmwareRelease fr = FirmwareRelease.getRelease(sdesc.getFwver());
       log.debug("Firmware release found is - {}",fr);
       
       return getVlans(dpi.dpid(),fr,did);
   }
   
   private List<Integer> getVlans(DataPathId dpid, FirmwareRelease fr,DeviceInfoDriver did)throws SnmpException{
       // Read before the switch, so every branch pays for this SNMP read even when PORTLAND ends
       // up using the member column instead.
       List<Integer> allVlans = did.getAllVlans();
       switch (fr) {
           case COLORADO:
           case MEMPHIS:
           case NASHVILLE:
           case ORLANDO:    
               // A datapath whose VID is AGGREGATE_VID covers every VLAN on the switch.
               if(inAggregateMode(dpid)){log.debug("Found an aggregate datapath - {}",dpid);
                   
                   return allVlans;
               }
               // Holds at most one entry, the dpid's VID, and only if the switch reports it; e.g.
               // VID 20 with VLANs [1,10,20] gives [20], with [1,10] gives [].
               List<Integer> retList = new ArrayList<>();
               int vid = dpid.getVid().toInt();
               for (Integer vlan : allVlans) {
                   // vlan is an Integer and vid an int, so unboxing makes this a value comparison
                   // rather than a reference one.
                   if(vlan == vid){
                       retList.add(vlan);
                       break;
                   }
               }
               return retList;  
           case PORTLAND:
               // On this release aggregate mode is detected from the instance table, not from the
               // dpid's VID.
               if(checkIfAggregateInstance()){
                   log.debug("Found an aggregate datapath - {}",dpid);
                                return allVlans;
                            }
                            List<Integer> vlans = new ArrayList<>();
                            String memberVlansOid = getMemberVlansOidfordpid(dpid);
                            log.debug("Member vlan oid for the dpid {} is - {}",dpid,memberVlansOid);
                            // An empty OID means no instance's datapath ID matched, so the result
                            // is an empty list rather than all VLANs.
                            if(!memberVlansOid.equals("")){
                                VidList vidList = getMemberVlansforOid(scp,DEFAULT_TIMEOUT,memberVlansOid);
                                vlans.addAll(vidList.getVlans());
                            }else{
                                log.warn("Failed to fetch member vlans of the dpid");
                            }
                            return vlans;
           // Any other release gets the full VLAN list unfiltered.
           default:    return allVlans;
       }
   }
   
   private boolean inAggregateMode(DataPathId dpid){
       return (dpid.getVid().toInt() == AGGREGATE_VID);
   }
   
   
   /**
    * Returns the member-VLAN OID for the instance whose configured datapath ID matches dpid, ""
    * when none matches; throws SnmpException if the walk fails.
    */
   private String getMemberVlansOidfordpid(DataPathId dpid) throws SnmpException{
       log.debug("Fetching member vlans using of member vlan OID");
       String memberVlanOid = "";
       List<Command<Oid>> commands = new ArrayList<Command<Oid>>();
       SnmpReadListCommand<byte[]> dpidsCmd = new SnmpReadListCommand<byte[]>(Oid.valueOf(hpicf_OpenFlowInstance_DatapathID), new ByteArraySnmpCodec());
       commands.add(dpidsCmd);
       Result<Void,SnmpErrorDescriptor,Void> res = scp.executeSynchronously(commands, DEFAULT_TIMEOUT);
       if(CompletionState.SUCCESS == res.getCompletionState()){
               List<Pair<Oid, byte[]>> dpidPair = dpidsCmd.get();
               log.debug("Result of executing the dpid snmp command - {}",dpidPair);
           for(int i =0 ; i< dpidPair.size();i++){
               Oid instanceOid = dpidPair.get(i).getFirst();
               byte [] confdpid = dpidPair.get(i).getSecond();
               DataPathId decodedDpid = decodeCounter64toDpid(confdpid);
               // Rows that cannot be decoded are skipped, and the first matching row wins.
               if(null != decodedDpid && checkDpidMatch(dpid, decodedDpid)){
                   log.debug("Instace Oid for the dpid - {} is - {}" ,instanceOid,dpid);
                    // Strips the datapath column prefix and its separator from the returned OID
                    // and reuses the remaining row index under the member column.
                    memberVlanOid = hpicf_OpenFlowInstance_Members +instanceOid.getId().substring(hpicf_OpenFlowInstance_DatapathID.length()+1);
                    break;
               }
           }     
       }else{
           log.warn("Failed to fetch instace Oid for the given dpid");
           throw new SnmpException(res.getError().getError(),res.getError().getCause());
       }
       return memberVlanOid;
   }

   /**
    * Matches either exactly or with the two 32-bit halves of the last 8 bytes swapped; e.g.
    * decoded 0000000100000002 matches dpid 0000000200000001.
    */
   public boolean checkDpidMatch(DataPathId dpid,DataPathId decodedDpid){
      if(dpid.equals(decodedDpid)){
          return true;
      }
      // Also accept the dpid with its two 32-bit halves swapped
      byte[] byteArray = decodedDpid.toByteArray();
      if(byteArray.length >= 8){
          byte[] higherOrder32 = Arrays.copyOfRange(byteArray, byteArray.length-4, byteArray.length);
          byte[] lowerOrder32 = Arrays.copyOfRange(byteArray, byteArray.length-8, byteArray.length-4);
          String higherHexString = Hex.encodeHexString(higherOrder32);
          String lowerHexString = Hex.encodeHexString(lowerOrder32);
          if(dpid.equals(DataPathId.valueOf(higherHexString+lowerHexString))){
              return true;
          }
      }
       return false;
   }
   /**
    * Turns a raw Counter64 byte array into a dpid; BigInteger reads it as signed big-endian, and
    * an empty array makes it throw NumberFormatException.
    */
   public DataPathId decodeCounter64toDpid(byte[] value){
       BigInteger longBig = new BigInteger(String.valueOf(Long.MAX_VALUE));
       BigInteger big = new BigInteger(value);
       // Negative two's-complement values also pass this test and keep their 64 bits through
       // longValue.
       if(big.compareTo(longBig)<=0){
           DataPathId valueOf = DataPathId.valueOf(big.longValue());
           log.debug("The decoded dpid is - {}", valueOf);
           return valueOf;
       }
       // Values beyond the signed long range: build the dpid from the last 8 bytes with the 32-bit halves swapped
       byte[] byteArray = big.toByteArray();
       // e.g. bytes 00 80 00 00 00 00 00 00 01 give 2^63+1; higher half 00000001 and lower half
       // 80000000 yield dpid 0000000180000000.
       if(byteArray.length >= 8){
           byte[] higherOrder32 = Arrays.copyOfRange(byteArray, byteArray.length-4, byteArray.length);
           byte[] lowerOrder32 = Arrays.copyOfRange(byteArray, byteArray.length-8, byteArray.length-4);
           String higherHexString = Hex.encodeHexString(higherOrder32);
           String lowerHexString = Hex.encodeHexString(lowerOrder32);
           return DataPathId.valueOf(higherHexString+lowerHexString);
      
       }
       log.warn("Invalid Counter64 value");
     return null;
   }
   /**
    * Single GET on one member-VLAN OID, decoded as a VidList; a failed command throws
    * SnmpException instead of returning an empty list.
    */
   private VidList getMemberVlansforOid(SnmpCommandProcessor scp, long timeout,String memberVlanOid)throws SnmpException{
       List<Command<Oid>> commands = new ArrayList<Command<Oid>>();
       log.debug("Oid - {} will be used to fetch member vlans",memberVlanOid);
       SnmpReadCommand<VidList> memberVlansCmd = new SnmpReadCommand<VidList>(Oid.valueOf(memberVlanOid), new VidListSnmpCodec());
       commands.add(memberVlansCmd);
       Result<Void,SnmpErrorDescriptor,Void> res = scp.executeSynchronously(commands, timeout);
       if(CompletionState.SUCCESS == res.getCompletionState()){
           return memberVlansCmd.get();
       } else {
           log.warn("Failed to fetch member vlans for the Oid");
           throw new SnmpException(res.getError().getError(),res.getError().getCause());
       }   
   }
   
    /**
     * True only when the switch reports exactly one OpenFlow instance and its row is the aggregate
     * one; throws SnmpException if the walk fails.
     */
    public boolean checkIfAggregateInstance() throws SnmpException{
                 List<Command<Oid>> commands = new ArrayList<Command<Oid>>();
                 SnmpReadListCommand<byte[]> dpidsCmd = new SnmpReadListCommand<byte[]>(Oid.valueOf(hpicf_OpenFlowInstance_DatapathID), new ByteArraySnmpCodec());
                 commands.add(dpidsCmd);
                 Result<Void,SnmpErrorDescriptor,Void> res = scp.executeSynchronously(commands, DEFAULT_TIMEOUT);
                 if(CompletionState.SUCCESS == res.getCompletionState()){
                     List<Pair<Oid, byte[]>> dpidPair = dpidsCmd.get();
                     log.debug("Result of executing the dpid snmp command - {}",dpidPair);
                     // Several instances mean the switch is not in aggregate mode.
                     if(dpidPair.size() > 1){ return false;
                     } else if(dpidPair.size() ==1){
                          Oid instanceOid = dpidPair.get(0).getFirst();
                          Oid aggregateOid = Oid.valueOf(hpicf_OpenFlowInstance_DatapathID + hpicf_OpenFlowInstance_aggregate_DatapathID);
                          log.debug("Instace oid - {}", instanceOid);
                          log.debug("aggregate oid - {}",aggregateOid);
                          log.debug("Is equal - {}", instanceOid.equals(aggregateOid));
                          if(instanceOid.equals(aggregateOid)){
                              return true;
                          }
                     }else{
                         // With no instance rows the method logs and falls through to false.
                         log.warn("Invalid datapath, not even one oid not found in switch");
                     }   
                 } else{
                     log.warn("Failed to fetch instace Oid for the given dpid");
                     throw new SnmpException(res.getError().getError(),res.getError().getCause());
                 }
                 return false;
             }
}
