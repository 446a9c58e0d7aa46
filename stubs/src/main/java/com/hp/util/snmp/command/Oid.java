// Stand-in for the controller platform's com.hp.util.snmp.command.Oid: an SNMP object identifier.
package com.hp.util.snmp.command;

public final class Oid {
    private final String id;

    private Oid(String id) {
        this.id = id;
    }

    /** Accepts the dotted form with or without a leading dot. */
    public static Oid valueOf(String dotted) {
        return new Oid(dotted.startsWith(".") ? dotted : "." + dotted);
    }

    /** The dotted form with a leading dot. */
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Oid && id.equals(((Oid) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
