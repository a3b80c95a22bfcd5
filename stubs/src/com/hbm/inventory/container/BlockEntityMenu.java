// Stand-in for the host mod (com.hbm): com.hbm.inventory.container.BlockEntityMenu, written from the addon's callers.
package com.hbm.inventory.container;

import com.hbm.capability.Binding;


import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A menu on one block entity, optionally over a container of its slots. As a {@link Binding} it can be
 * bound to block entities: while one of them is gone (severed) the menu is not valid.
 */
public abstract class BlockEntityMenu<T extends BlockEntity> extends NtmContainerMenu implements Binding {
    private final T blockEntity;
    private boolean severed;

    protected BlockEntityMenu(@Nullable MenuType<?> type, int id, T blockEntity) {
        this(type, id, blockEntity, blockEntity instanceof Container container ? container : null);
    }

    protected BlockEntityMenu(@Nullable MenuType<?> type, int id, T blockEntity, @Nullable Container container) {
        super(type, id, container);
        this.blockEntity = blockEntity;
    }

    public T blockEntity() {
        return blockEntity;
    }

    public void sever() {
        severed = true;
    }

    public void rearm(BlockEntity be) {
        severed = false;
    }

    public boolean stillValid(Player player) {
        return !severed && super.stillValid(player);
    }

    /** Usable while the block entity is in place and the player within 8 blocks of it. */
    protected boolean usableBy(Player player) {
        return !blockEntity.isRemoved() && blockEntity.getLevel() == player.level()
                && player.distanceToSqr(Vec3.atCenterOf(blockEntity.getBlockPos())) <= 64.0D;
    }
}
