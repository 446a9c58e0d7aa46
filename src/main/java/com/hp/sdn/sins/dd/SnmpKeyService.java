/*
 * Declares operations to add, list, update and remove SNMP keys; update and removal address a key
 * by its id.
 */
package com.hp.sdn.sins.dd;

import com.hp.sdn.app.sentinel.model.SnmpKey;

import java.util.List;

public interface SnmpKeyService {

    void addSnmpKey(SnmpKey key);

    void removeSnmpKey(String keyId);

    void updateSnmpKey(String keyId, SnmpKey key);

    List<SnmpKey> getSnmpKeys();

}
