// Stand-in for the controller platform's com.hp.util.Provider.
package com.hp.util;

public interface Provider<T, E> {
    T get(E entity);
}
