/*
 * Declares tunnel operations on a device: reading its tunnels, checking for one by peer address,
 * local address and key, creating SI or tap tunnels from the same three values, and destroying a
 * tunnel. Every method may throw the unchecked SnmpException.
 */
package com.hp.sdn.sins.dd.driver;

import com.hp.sdn.sins.dd.Driver;
import com.hp.sdn.sins.dd.SnmpException;
import com.hp.sdn.sins.lib.Tunnel;
import com.hp.util.ip.IpAddress;

import java.util.List;

/**
 * This class defines operations that can be performed on device supporting tunneling
 */
public interface TunTapDriver extends Driver {
    // Read
    List<Tunnel> getTunnels() throws SnmpException;
    boolean tunnelExists(final IpAddress peerTunIp, final IpAddress localTunIp, final long key) throws SnmpException;
    // Write
    Tunnel createSITunnel(final IpAddress peerTunIp, final IpAddress localTunIp, final long key) throws SnmpException;
    Tunnel createTapTunnel(final IpAddress peerTunIp, final IpAddress localTunIp, final long key) throws SnmpException;
    /**
     * Takes a Tunnel object, such as one returned by getTunnels or by a create call.
     */
    void destroyTunnel(final Tunnel tunnel) throws SnmpException;

}
