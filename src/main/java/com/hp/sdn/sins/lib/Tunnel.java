package com.hp.sdn.sins.lib;

import com.hp.util.ip.IpAddress;

/**
 * A tunnel configured on a device, between a local and a remote end point.
 */
public abstract class Tunnel {

    public enum EncapType { GRE }

    private final EncapType encapType;
    private final IpAddress device;
    private final IpAddress localEndPoint;
    private final IpAddress remoteEndPoint;
    private final int ifIndex;

    protected Tunnel(EncapType encapType, IpAddress device, IpAddress localEndPoint, IpAddress remoteEndPoint,
                     int ifIndex) {
        this.encapType = encapType;
        this.device = device;
        this.localEndPoint = localEndPoint;
        this.remoteEndPoint = remoteEndPoint;
        this.ifIndex = ifIndex;
    }

    public EncapType encapType() {
        return encapType;
    }

    public IpAddress device() {
        return device;
    }

    public IpAddress localEndPoint() {
        return localEndPoint;
    }

    public IpAddress remoteEndPoint() {
        return remoteEndPoint;
    }

    /** The tunnel's interface index on the device. */
    public int ifIndex() {
        return ifIndex;
    }
}
