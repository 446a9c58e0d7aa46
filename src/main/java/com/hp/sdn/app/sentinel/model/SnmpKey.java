/*
 * Holds one SNMPv3 key's settings, unchanged after construction, and turns them into the two
 * objects an SnmpCommandProcessor is built from: credentials (user, protocols, passwords) and
 * connection config (timeout, retries). Keys are made only through forSnmpV3, which stores its
 * arguments as given without checks. The static getAuthType and getPrivType turn stored protocol
 * names back into constants. Each call to getSnmpCredentials or getConnectionConfig builds a new
 * object, so callers never share one.
 */
package com.hp.sdn.app.sentinel.model;

import com.hp.util.snmp.command.SnmpConnectionConfig;
import com.hp.util.snmp.command.SnmpCredentials;
import com.hp.util.snmp.command.SnmpCredentials.AuthType;
import com.hp.util.snmp.command.SnmpCredentials.PrivType;

/**
 * An SNMPv3 key: a USM user with its authentication and privacy protocols and passwords, and the
 * timeout (ms) and retries of requests made with it.
 */
public class SnmpKey {
    /**
     * Identifies the stored entry only; it goes into neither the credentials nor the connection
     * config, so two keys differing only here reach a device the same way.
     */
    private final String entryId;
    private final String userName;
    private final String authorizationPassword;
    private final AuthType authorizationType;
    private final String privacyPassword;
    private final PrivType privacyType;
    private final Integer timeout;
    private final Integer retries;

    private SnmpKey(String entryId, String userName, String authorizationPassword, AuthType authorizationType,
                    String privacyPassword, PrivType privacyType, Integer timeout, Integer retries) {
        this.entryId = entryId;
        this.userName = userName;
        this.authorizationPassword = authorizationPassword;
        this.authorizationType = authorizationType;
        this.privacyPassword = privacyPassword;
        this.privacyType = privacyType;
        this.timeout = timeout;
        this.retries = retries;
    }

    /**
     * The only way to create a key; nothing is validated here, so null or empty values show up
     * only when the credentials are used.
     */
    public static SnmpKey forSnmpV3(String entryId, String userName, String authPassword, AuthType authType,
                                    String privPassword, PrivType privType, Integer timeout, Integer retries) {
        return new SnmpKey(entryId, userName, authPassword, authType, privPassword, privType, timeout, retries);
    }

    /**
     * Enum.valueOf needs the exact constant name: an unknown name throws IllegalArgumentException
     * and null throws NullPointerException.
     */
    public static AuthType getAuthType(String name) {
        return AuthType.valueOf(name);
    }

    public static PrivType getPrivType(String name) {
        return PrivType.valueOf(name);
    }

    public String getEntryId() {
        return entryId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAuthorizationPassword() {
        return authorizationPassword;
    }

    public AuthType getAuthorizationType() {
        return authorizationType;
    }

    public String getPrivacyPassword() {
        return privacyPassword;
    }

    public PrivType getPrivacyType() {
        return privacyType;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public Integer getRetries() {
        return retries;
    }

    /**
     * DriverDiscoveryManager and TestDevices pass this, together with getConnectionConfig, to the
     * SnmpCommandProcessor constructor.
     */
    public SnmpCredentials getSnmpCredentials() {
        return new SnmpCredentials(userName, authorizationType, authorizationPassword, privacyType, privacyPassword);
    }

    public SnmpConnectionConfig getConnectionConfig() {
        return new SnmpConnectionConfig(timeout, retries);
    }
}
