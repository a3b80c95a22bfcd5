// Stand-in for the host mod (com.hbm): com.hbm.inventory.BlockDataMenuType, written from the addon's callers.
package com.hbm.inventory;

import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A registered menu type opened on a block entity with extra data (sent to the client with the
 * codec); the factory builds the menu from the block entity and the data.
 */
public final class BlockDataMenuType<B extends BlockEntity, M extends AbstractContainerMenu, D> {
    private final RegistryHandle<MenuType<M>> type;
    private final Class<B> blockEntity;
    private final StreamCodec<? super RegistryFriendlyByteBuf, D> codec;
    private final Registrar.BlockDataMenuFactory<B, M, D> factory;

    public BlockDataMenuType(RegistryHandle<MenuType<M>> type, Class<B> blockEntity,
                             StreamCodec<? super RegistryFriendlyByteBuf, D> codec, Registrar.BlockDataMenuFactory<B, M, D> factory) {
        this.type = type;
        this.blockEntity = blockEntity;
        this.codec = codec;
        this.factory = factory;
    }

    public MenuType<M> get() {
        return type.get();
    }

    /** Opens the menu for the player, titled with the block entity's name when it has one. */
    public void open(Player player, B owner, D data) {
        open(player, owner, data, owner instanceof MenuProvider named ? named.getDisplayName() : Component.empty());
    }

    public void open(Player player, B owner, D data, Component title) {
        player.openMenu(new SimpleMenuProvider((id, inventory, opener) -> factory.create(id, inventory, owner, data), title));
    }
}
