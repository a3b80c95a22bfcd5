// Stand-in for Fabric: net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry, written from the addon's callers.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Client only. */
public final class BlockEntityRendererRegistry {
    private BlockEntityRendererRegistry() {
    }

    public static <E extends BlockEntity> void register(BlockEntityType<? extends E> type, BlockEntityRendererProvider<E, ?> provider) {
        BlockEntityRenderers.register(type, provider);
    }
}
