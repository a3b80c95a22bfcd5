// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.parameters.LootContextParams, written from the addon's callers.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
