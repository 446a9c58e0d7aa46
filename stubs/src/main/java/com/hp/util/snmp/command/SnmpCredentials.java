// Stand-in for the controller platform's SNMPv3 credentials: a USM user with authentication and
// privacy.
package com.hp.util.snmp.command;

public class SnmpCredentials {

    public enum AuthType { MD5, SHA }

    public enum PrivType { DES, AES128 }

    private final String userName;
    private final AuthType authType;
    private final String authPassword;
    private final PrivType privType;
    private final String privPassword;

    public SnmpCredentials(String userName, AuthType authType, String authPassword,
                           PrivType privType, String privPassword) {
        this.userName = userName;
        this.authType = authType;
        this.authPassword = authPassword;
        this.privType = privType;
        this.privPassword = privPassword;
    }

    public String getUserName() {
        return userName;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public PrivType getPrivType() {
        return privType;
    }

    public String getPrivPassword() {
        return privPassword;
    }
}
