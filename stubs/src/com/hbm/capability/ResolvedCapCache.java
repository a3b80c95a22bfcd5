// Stand-in for the host mod (com.hbm): com.hbm.capability.ResolvedCapCache, written from the addon's callers.
package com.hbm.capability;

import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/** A resolved capability per lookup key, served as the type asked for. */
public final class ResolvedCapCache {
    private final Map<Object, Object> resolved = new HashMap<>();

    public void put(Object key, @Nullable Object value) {
        if (value == null) resolved.remove(key);
        else resolved.put(key, value);
    }

    /** The value resolved under the key, when it is of the type; null otherwise. */
    public <T> @Nullable T serve(Object key, Class<T> type) {
        Object value = resolved.get(key);
        if (value == null || !type.isInstance(value)) return null;
        return type.cast(value);
    }
}
