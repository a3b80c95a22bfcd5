// Stand-in for Minecraft: net.minecraft.world.attribute.EnvironmentAttribute, written from the addon's callers.
package net.minecraft.world.attribute;

/** A value the environment (dimension, biome) gives at a position, with its default. */
public final class EnvironmentAttribute<T> {
    private final String name;
    private final T defaultValue;

    EnvironmentAttribute(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T defaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
