/*
 * Hooks the arc welder block's block-entity load callback so that, after the inherited handling,
 * each loaded welder block entity is attached to WelderWetness for its server level.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.processing.ArcWelderBlockEntity;
import com.hbm.blocks.machine.ArcWelderBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.cytavo.blockentity.machine.WelderWetness;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ArcWelderBlock.class,remap = false)
abstract class MixinMachineArcWelder extends MultiblockCoreBlock {
	protected MixinMachineArcWelder(BlockBehaviour.Properties props) { super(props); }
	@Override
	public void hbm$blockEntityLoaded(ServerLevel level,BlockEntity be) {
		// The inherited load handling runs first, and the attach step comes after it.
		super.hbm$blockEntityLoaded(level,be);
		// The cast requires the loaded entity to be an ArcWelderBlockEntity; any other type throws
		// ClassCastException here.
		WelderWetness.attach(level,(ArcWelderBlockEntity)be);
	}
}
