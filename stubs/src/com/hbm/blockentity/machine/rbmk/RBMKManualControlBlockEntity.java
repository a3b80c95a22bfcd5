// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKManualControlBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

import com.hbm.blocks.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** A control rod set by hand (or by the console), optionally in a colour group. */
public class RBMKManualControlBlockEntity extends RBMKControlBlockEntity {
    public @Nullable RodGroup group;

    public RBMKManualControlBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RBMK_CONTROL.get(), pos, state);
    }

    public void setTarget(double target) {
        hbm$syncSet$RBMKControlBlockEntity$target(Math.clamp(target, 0D, 1D));
        markChanged();
    }

    public void setGroup(@Nullable RodGroup group) {
        if (this.group != group) {
            this.group = group;
            markChanged();
            syncUnitsChanged(3, 1L << 5);
        }
    }

    public ColumnSnapshot getConsoleData(ColumnSnapshot recyclable) {
        ColumnSnapshot snapshot = super.getConsoleData(recyclable);
        if (snapshot instanceof ColumnSnapshot.Control control) control.dye = group == null ? -1 : group.ordinal();
        return snapshot;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("group", group == null ? -1 : group.ordinal());
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        int index = input.getIntOr("group", -1);
        group = index < 0 || index >= RodGroup.VALUES.length ? null : RodGroup.VALUES[index];
    }
}
