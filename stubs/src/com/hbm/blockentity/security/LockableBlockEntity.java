// Stand-in for the host mod (com.hbm): com.hbm.blockentity.security.LockableBlockEntity, written from the addon's callers.
package com.hbm.blockentity.security;

import com.hbm.blockentity.MachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A machine that can be locked; a locked one opens for creative players only. */
public class LockableBlockEntity extends MachineBlockEntity {
    private boolean locked;

    public LockableBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state, slots);
    }


    /** Whether the player may open it. */
    public boolean canAccess(Player player) {
        return !locked || player.isCreative();
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("isLocked", locked);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        locked = input.getBooleanOr("isLocked", false);
    }
}
