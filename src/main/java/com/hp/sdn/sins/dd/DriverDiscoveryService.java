package com.hp.sdn.sins.dd;

import com.hp.api.NotFoundException;
import com.hp.util.ip.IpAddress;

/**
 * This class defines a discovery service for DriverImpl system
 *
 */
public interface DriverDiscoveryService {


    /**
     * Obtain the driver T instantiated for the device currently found at
     * specified ip address
     *
     * @param ip   ip address of the managed device
     * @param type Desired service type T
     * @param <T>  Type parameter
     * @return DriverImpl instance implementing requested type desired
     * @throws NotFoundException thrown when driver matching the desired specification cannot be found
     */
    <T extends Driver> T getDriver(IpAddress ip, Class<T> type)
            throws NotFoundException;


}
