// Stand-in for REI: me.shedaniel.rei.api.client.registry.screen.ExclusionZones, written from the addon's callers.
package me.shedaniel.rei.api.client.registry.screen;

import java.util.Collection;
import java.util.function.Function;

import me.shedaniel.math.Rectangle;

/** Screen areas REI keeps its overlay out of. */
public interface ExclusionZones {
    <T> void register(Class<? extends T> screenClass, Function<T, Collection<Rectangle>> provider);
}
