// Stand-in for the host mod (com.hbm): com.hbm.client.ClientRegistry, written from the addon's callers.
package com.hbm.client;

import java.util.List;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * The host's client registration, loader-neutral: each loader hands in its registrar. Mixin
 * target (the three register methods).
 */
public final class ClientRegistry {
    private ClientRegistry() {
    }

    public static void registerFlywheelVisualizers() {
    }

    public static void registerEntityRenderers(EntityRendererRegistrar registrar) {
    }

    public static void registerBlockEntityRenderers(BlockEntityRendererRegistrar registrar) {
    }

    public interface BlockEntityRendererRegistrar {
        <T extends BlockEntity, S extends BlockEntityRenderState> void accept(BlockEntityType<? extends T> type,
                BlockEntityRendererProvider<T, S> provider);
    }

    public interface EntityRendererRegistrar {
        <T extends Entity> void accept(EntityType<? extends T> type, EntityRendererProvider<T> provider);
    }

    public interface MenuScreenRegistrar {
        <M extends AbstractContainerMenu> void accept(MenuType<? extends M> type, MenuScreens.ScreenConstructor<M, ?> factory);
    }

    public interface BlockTintRegistrar {
        void accept(List<BlockTintSource> sources, Block... blocks);
    }
}
