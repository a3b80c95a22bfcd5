// Stand-in for Minecraft: net.minecraft.core.component.TypedDataComponent, written from the addon's callers.
package net.minecraft.core.component;

/** A component type with its value. */
public record TypedDataComponent<T>(DataComponentType<T> type, T value) {
    @SuppressWarnings("unchecked")
    public static <T> TypedDataComponent<T> createUnchecked(DataComponentType<T> type, Object value) {
        return new TypedDataComponent<>(type, (T) value);
    }
}
