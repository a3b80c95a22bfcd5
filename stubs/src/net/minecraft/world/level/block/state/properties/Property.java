// Stand-in for Minecraft: net.minecraft.world.level.block.state.properties.Property, written from the addon's callers.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/** A named block/fluid state property with a fixed, ordered list of possible values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    /** All values, in order; the state definition makes one state per combination. */
    public abstract List<T> getPossibleValues();

    /** The serialized name of a value, e.g. "north" or "3". */
    public abstract String getName(T value);

    /** The value whose serialized name is the given one, if any. */
    public abstract Optional<T> getValue(String name);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}";
    }
}
