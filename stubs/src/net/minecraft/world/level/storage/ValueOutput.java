// Stand-in for Minecraft: net.minecraft.world.level.storage.ValueOutput, written from the addon's callers.
package net.minecraft.world.level.storage;

public class ValueOutput {
    public static class ValueOutputList {
    }
}
