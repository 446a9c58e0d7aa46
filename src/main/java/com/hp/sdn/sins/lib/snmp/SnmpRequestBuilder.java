/*
 * Fluent builder: each call appends one read, write or walk command, and build returns a copy of
 * the list. Later calls therefore do not change a list already built, but they do carry the
 * earlier commands into the next build. The typed overloads resolve their codec through
 * Codecs.codecFor, so an unregistered type fails at the call. The String overload accepts any
 * codec, such as VidListSnmpCodec.
 */
package com.hp.sdn.sins.lib.snmp;

import com.hp.util.snmp.command.Command;
import com.hp.util.snmp.command.Oid;
import com.hp.util.snmp.command.SnmpAbstractCodec;
import com.hp.util.snmp.command.SnmpReadCommand;
import com.hp.util.snmp.command.SnmpReadListCommand;
import com.hp.util.snmp.command.SnmpWriteCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the commands of one SNMP request, in call order.
 */
public class SnmpRequestBuilder {
    private final List<Command<Oid>> commands = new ArrayList<>();

    public <T> SnmpRequestBuilder get(Oid oid, Class<T> type) {
        commands.add(new SnmpReadCommand<>(oid, Codecs.codecFor(type)));
        return this;
    }

    public SnmpRequestBuilder get(String oid, SnmpAbstractCodec<?> codec) {
        commands.add(new SnmpReadCommand<>(Oid.valueOf(oid), codec));
        return this;
    }

    public <T> SnmpRequestBuilder set(Oid oid, Class<T> type, T value) {
        commands.add(new SnmpWriteCommand<>(oid, Codecs.codecFor(type), value));
        return this;
    }

    public <T> SnmpRequestBuilder walk(Oid oid, Class<T> type) {
        commands.add(new SnmpReadListCommand<>(oid, Codecs.codecFor(type)));
        return this;
    }

    public List<Command<Oid>> build() {
        // A copy, so the built list and the builder's own list never share changes.
        return new ArrayList<>(commands);
    }
}
