// Stand-in for Flywheel: dev.engine_room.flywheel.lib.util.RendererReloadCache, written from the addon's callers.
package dev.engine_room.flywheel.lib.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/** A lazily filled map, cleared whenever the renderer reloads. */
public final class RendererReloadCache<T, U> {
    private final Function<T, U> factory;
    /**
     * Never cleared in this stub; Flywheel empties it on each renderer reload.
     */
    private final Map<T, U> map = new ConcurrentHashMap<>();

    public RendererReloadCache(Function<T, U> factory) {
        this.factory = factory;
    }

    public U get(T key) {
        return map.computeIfAbsent(key, factory);
    }
}
