/*
 * Maps a dotted firmware version string to a release and decides tunnel support, per constant or
 * straight from the string. Both static methods parse the second and third dot-separated fields as
 * integers, so fewer than three fields or non-numeric fields throw.
 */
package com.hp.sdn.sins.dd.driver.impl;

public enum FirmwareRelease {

    COLORADO {

        @Override
        public boolean isTunnelSupported() {
            return false;
        }
    },
    MEMPHIS {

        @Override
        public boolean isTunnelSupported() {
            return false;
        }
    },
    NASHVILLE,
    ORLANDO,
    /** 
     * Assume any release over 15.x is Portland 
     */
    PORTLAND;

    /**
     * Default true; COLORADO and MEMPHIS override it with false.
     */
    boolean isTunnelSupported() {
        return true;
    }

    public static FirmwareRelease getRelease(String fwVer) {
        final String[] parts = fwVer.split("\\.");
        final Integer majVer = Integer.parseInt(parts[1]);
        final Integer minVer = Integer.parseInt(parts[2]);

        // e.g. "K.16.02" gives majVer 16, so PORTLAND whatever the third field.
        if (majVer > 15) {
            return FirmwareRelease.PORTLAND;
        }
        
        // Otherwise the third field decides, e.g. "K.15.16" gives ORLANDO.
        if (minVer < 14) {
            return FirmwareRelease.COLORADO;
        } else if (minVer == 14) {
            return FirmwareRelease.MEMPHIS;
        } else if (minVer == 15) {
            return FirmwareRelease.NASHVILLE;
        } else if (minVer == 16) {
            return FirmwareRelease.ORLANDO;
        } else {
            return FirmwareRelease.PORTLAND;
        }
    }

    public static boolean isTunnelSupported(final String fwVer) {
        final String[] parts = fwVer.split("\\.");
        final Integer minVer = Integer.parseInt(parts[2]);
        final Integer majVer = Integer.parseInt(parts[1]);
        boolean isSupported = false;

        // e.g. "K.15.14" gives false and "K.15.15" true.
        if (majVer > 15) {
            isSupported = true;
        } else if (minVer >= 15) {
            isSupported = true;
        }
        
        return isSupported;
    }

}
