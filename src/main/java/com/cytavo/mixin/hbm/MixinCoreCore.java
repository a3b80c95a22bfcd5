/*
 * While the DFC runtime is enabled, the DFC core block has no collision shape and an explosion
 * resistance of 65,000,000. Otherwise both fall back to the inherited values.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.machine.CoreCoreBlock;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = CoreCoreBlock.class, remap = false)
public abstract class MixinCoreCore extends Block {
	protected MixinCoreCore(BlockBehaviour.Properties properties) {super(properties);}
	/**
	 * A dynamic shape keeps the collision shape from being treated as fixed for the block state,
	 * which matters because it changes when DfcRuntimeData.enabled() flips.
	 */
	public boolean hasDynamicShape() {
		return true;
	}
	@Override
	protected VoxelShape getCollisionShape(BlockState state,BlockGetter level, BlockPos pos, CollisionContext context) {
		if (DfcRuntimeData.enabled()) return Shapes.empty();
		return super.getCollisionShape(state, level, pos, context);
	}
	@Override
	public float getExplosionResistance() {
		return DfcRuntimeData.enabled() ? 65_000_000f : super.getExplosionResistance();
	}
}
