// Stand-in for Fabric: net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry, written from the addon's callers.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.List;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;

/** Client only. */
public final class BlockColorRegistry {
    private BlockColorRegistry() {
    }

    /**
     * This stub registers nothing, unlike Fabric, which attaches the tint sources to the blocks.
     */
    public static void register(List<BlockTintSource> sources, Block... blocks) {
    }
}
