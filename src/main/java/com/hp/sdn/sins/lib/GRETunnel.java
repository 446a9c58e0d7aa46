package com.hp.sdn.sins.lib;

import com.hp.util.ip.IpAddress;

/**
 * A GRE tunnel, told apart from others between the same end points by its key.
 */
public class GRETunnel extends Tunnel {
    private final long greKey;

    public GRETunnel(IpAddress device, IpAddress localEndPoint, IpAddress remoteEndPoint, int ifIndex, long greKey) {
        super(EncapType.GRE, device, localEndPoint, remoteEndPoint, ifIndex);
        this.greKey = greKey;
    }

    public long greKey() {
        return greKey;
    }
}
