// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.predicates.LootItemCondition, written from the addon's callers.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.Holder;

/** A loot predicate. */
public interface LootItemCondition {
    /**
     * Predicates come from data packs, which aren't loaded here: reading one fails with an error,
     * and writing one is refused.
     */
    Codec<Holder<LootItemCondition>> CODEC = Codec.STRING.comapFlatMap(
        id -> DataResult.error(() -> "Loot predicates are not available: " + id),
        condition -> {
            // Encoding throws instead of giving an error result, so the exception escapes a caller
            // like TagValueOutput.store rather than being reported; Minecraft's codec encodes
            // predicates.
            throw new UnsupportedOperationException("Loot predicates are not written here");
        });
}
