// Stand-in for the controller platform's Cassandra data store context.
package com.hp.util.persistence.cassandra;

public interface DataStoreContext {
}
