// Stand-in for the controller platform's data store service, which components bind as a reference.
package com.hp.util.persistence;

public interface DataStoreService<T> {
}
