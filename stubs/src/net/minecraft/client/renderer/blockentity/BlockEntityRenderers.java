// Stand-in for Minecraft: net.minecraft.client.renderer.blockentity.BlockEntityRenderers, where the loaders' renderer registrations land.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jspecify.annotations.Nullable;

/** The block entity renderer providers by type; a later registration for a type replaces the earlier. */
public class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new HashMap<>();

    public static <T extends BlockEntity, S extends BlockEntityRenderState> void register(BlockEntityType<? extends T> type,
            BlockEntityRendererProvider<T, S> provider) {
        PROVIDERS.put(type, provider);
    }

    public static @Nullable BlockEntityRendererProvider<?, ?> getProvider(BlockEntityType<?> type) {
        return PROVIDERS.get(type);
    }
}
