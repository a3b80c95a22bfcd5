// Stand-in for the host mod (com.hbm): com.hbm.blockentity.bomb.VolcanoCoreBlockEntity, written from the addon's callers.
package com.hbm.blockentity.bomb;

import com.hbm.blockentity.BlockEntityTicks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A volcano's core: every 20 ticks it pours lava one block higher above itself, up to 64 blocks. */
public class VolcanoCoreBlockEntity extends BlockEntity implements BlockEntityTicks {
    private int timer;
    private int height;

    public VolcanoCoreBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void tickServer() {
        if (++timer % 20 != 0 || height >= 64) return;
        height++;
        level.setBlockAndUpdate(worldPosition.above(height), Blocks.LAVA.defaultBlockState());
        setChanged();
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("timer", timer);
        output.putInt("height", height);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        timer = input.getIntOr("timer", 0);
        height = input.getIntOr("height", 0);
    }
}
