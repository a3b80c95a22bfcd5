// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.LootParams, written from the addon's callers.
package net.minecraft.world.level.storage.loot;

public class LootParams {
    public static class Builder {
    }
}
