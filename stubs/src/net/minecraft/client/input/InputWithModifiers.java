// Stand-in for Minecraft: net.minecraft.client.input.InputWithModifiers, written from the addon's callers.
package net.minecraft.client.input;

public interface InputWithModifiers {
    int modifiers();

    default boolean hasShiftDown() {
        return (modifiers() & 1) != 0;
    }

    default boolean hasControlDown() {
        return (modifiers() & 2) != 0;
    }

    default boolean hasControlDownWithQuirk() {
        // Skips the game's macOS command-key case.
        return hasControlDown();
    }
}
