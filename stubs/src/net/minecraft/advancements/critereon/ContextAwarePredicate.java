// Stand-in for Minecraft: net.minecraft.advancements.critereon.ContextAwarePredicate, written from the addon's callers.
package net.minecraft.advancements.critereon;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** The loot predicates that an advancement criterion puts on its player. */
public record ContextAwarePredicate(List<Holder<LootItemCondition>> conditions) {
}
