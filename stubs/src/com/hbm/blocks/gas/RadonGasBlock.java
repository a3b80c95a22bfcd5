// Stand-in for the host mod (com.hbm): com.hbm.blocks.gas.RadonGasBlock, written from the addon's callers.
package com.hbm.blocks.gas;

import com.hbm.util.ContaminationUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Radon gas: living things inside take 0.05D rad per tick. */
public class RadonGasBlock extends Block {
    public RadonGasBlock(Properties properties) {
        super(properties);
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier applier, boolean precise) {
        if (!level.isClientSide() && entity instanceof LivingEntity living)
            ContaminationUtil.contaminate(living, ContaminationUtil.HazardType.RADIATION, ContaminationUtil.ContaminationType.CREATIVE, 0.05D);
    }
}
