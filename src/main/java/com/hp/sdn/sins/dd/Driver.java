package com.hp.sdn.sins.dd;

import com.hp.util.ip.IpAddress;

/**
 * This class defines a device driver which encapsulates command set for a given physical device. Device drivers are
 * annotated with DriverImpl annotation specifying the driver for a given device vendor.
 *
 */
public interface Driver {
    /**
     * Address of the device this driver was obtained for, matching the discovery lookup.
     */
    IpAddress getIpAddress();
}
