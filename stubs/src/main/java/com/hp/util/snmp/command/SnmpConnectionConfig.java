// Stand-in for the controller platform's SNMP connection settings.
package com.hp.util.snmp.command;

public class SnmpConnectionConfig {
    private final int timeoutMs;
    private final int retries;

    public SnmpConnectionConfig(int timeoutMs, int retries) {
        this.timeoutMs = timeoutMs;
        this.retries = retries;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getRetries() {
        return retries;
    }
}
