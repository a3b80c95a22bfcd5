// Stand-in for the host mod (com.hbm): com.hbm.inventory.BlockMenuType, written from the addon's callers.
package com.hbm.inventory;

import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A registered menu type whose menus the factory builds from a block entity of the class. */
public final class BlockMenuType<B extends BlockEntity, M extends AbstractContainerMenu> {
    private final RegistryHandle<MenuType<M>> type;
    private final Class<B> blockEntity;
    private final Registrar.BlockMenuFactory<B, M> factory;

    public BlockMenuType(RegistryHandle<MenuType<M>> type, Class<B> blockEntity, Registrar.BlockMenuFactory<B, M> factory) {
        this.type = type;
        this.blockEntity = blockEntity;
        this.factory = factory;
    }

    public MenuType<M> get() {
        return type.get();
    }

    /** Opens the menu for the player, titled with the block entity's name when it has one. */
    public void open(Player player, B owner) {
        Component title = owner instanceof MenuProvider named ? named.getDisplayName() : Component.empty();
        player.openMenu(new SimpleMenuProvider((id, inventory, opener) -> factory.create(id, inventory, owner), title));
    }
}
