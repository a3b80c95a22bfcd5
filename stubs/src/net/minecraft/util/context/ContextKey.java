// Stand-in for Minecraft: net.minecraft.util.context.ContextKey, written from the addon's callers.
package net.minecraft.util.context;

/** A typed key for a context parameter (the loot parameters use these). */
public final class ContextKey<T> {
    private final String name;

    public ContextKey(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "<parameter " + name + ">";
    }
}
