// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.parameters.LootContextParams, written from the addon's callers.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.util.context.ContextKey;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The parameters a block's drops are computed from. */
public class LootContextParams {
    public static final ContextKey<BlockEntity> BLOCK_ENTITY = new ContextKey<>("block_entity");
    public static final ContextKey<ItemInstance> TOOL = new ContextKey<>("tool");
    public static final ContextKey<Float> EXPLOSION_RADIUS = new ContextKey<>("explosion_radius");
}
