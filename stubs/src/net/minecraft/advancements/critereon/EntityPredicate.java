// Stand-in for Minecraft: net.minecraft.advancements.critereon.EntityPredicate, written from the addon's callers.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * ADVANCEMENT_CODEC reads only a list of loot conditions here; Minecraft's also accepts a single
 * entity predicate object.
 */
public final class EntityPredicate {
    /** A criterion's player condition, read as a list of loot predicates. */
    public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC =
        LootItemCondition.CODEC.listOf().xmap(ContextAwarePredicate::new, ContextAwarePredicate::conditions);

    private EntityPredicate() {
    }
}
