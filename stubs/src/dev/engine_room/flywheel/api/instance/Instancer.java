// Stand-in for Flywheel: dev.engine_room.flywheel.api.instance.Instancer, written from the addon's callers.
package dev.engine_room.flywheel.api.instance;

import org.jspecify.annotations.Nullable;

public interface Instancer<I extends Instance> {
    I createInstance();

    /** Moves an instance made by another instancer of the same type into this one. */
    void stealInstance(@Nullable I instance);
}
