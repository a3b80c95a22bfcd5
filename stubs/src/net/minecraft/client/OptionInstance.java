// Stand-in for Minecraft: net.minecraft.client.OptionInstance, written from the addon's callers.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public T get() {
        // Gives null here, as nothing ever sets the value; the game's option always holds one.
        return value;
    }
}
