// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.predicates.LootItemCondition, written from the addon's callers.
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemCondition {
}
