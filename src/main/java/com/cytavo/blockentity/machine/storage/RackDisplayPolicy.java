/*
 * Static filter that decides whether a block state may be shown on a rack. A state passes only if
 * it renders as a plain model and its block is an instance of none of the listed vanilla and mod
 * block classes. The class has no instances and is package-private.
 */
package com.cytavo.blockentity.machine.storage;

import com.hbm.blocks.bomb.CrashedBombBlock;
import com.hbm.blocks.generic.BobbleBlock;
import com.hbm.blocks.generic.DynamicSlagBlock;
import com.hbm.blocks.generic.LootBlock;
import com.hbm.blocks.generic.PlushieBlock;
import com.hbm.blocks.generic.SnowglobeBlock;
import com.hbm.blocks.machine.CoreCoreBlock;
import com.hbm.blocks.machine.HeatBoilerBlock;

import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.AbstractChestBlock;
import net.minecraft.world.level.block.AbstractSkullBlock;
import net.minecraft.world.level.block.BarrierBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.ConduitBlock;
import net.minecraft.world.level.block.CopperGolemStatueBlock;
import net.minecraft.world.level.block.DecoratedPotBlock;
import net.minecraft.world.level.block.EndGatewayBlock;
import net.minecraft.world.level.block.EndPortalBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.StructureVoidBlock;
import net.minecraft.world.level.block.piston.MovingPistonBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Decides which block states a rack may display: only model-rendered states
 * whose block is not one of the excluded kinds below.
 */
final class RackDisplayPolicy {
	/**
	 * The private constructor keeps this a holder for static checks only.
	 */
	private RackDisplayPolicy() {
	}

	/**
	 * Pure test with no side effects: it reads only the state's render shape and block class.
	 */
	static boolean accepts(BlockState state) {
		// The render shape is checked first, so states drawn some other way are refused before any
		// class test. For example, air has an INVISIBLE shape and returns false here.
		if (state.getRenderShape() != RenderShape.MODEL) return false;
		Block block = state.getBlock();
		// instanceof also matches subclasses, so a block extending any listed class is refused
		// too. The && chain stops at the first match. To exclude another kind, add one more
		// clause.
		return !(block instanceof AbstractChestBlock) &&
			!(block instanceof AbstractBannerBlock) &&
			!(block instanceof AbstractSkullBlock) &&
			!(block instanceof ShulkerBoxBlock) &&
			!(block instanceof ConduitBlock) &&
			!(block instanceof DecoratedPotBlock) &&
			!(block instanceof CopperGolemStatueBlock) &&
			!(block instanceof EndPortalBlock) &&
			!(block instanceof EndGatewayBlock) &&
			!(block instanceof BarrierBlock) &&
			!(block instanceof LightBlock) &&
			!(block instanceof StructureVoidBlock) &&
			!(block instanceof MovingPistonBlock) &&
			!(block instanceof LiquidBlock) &&
			!(block instanceof BubbleColumnBlock) &&
			!(block instanceof CoreCoreBlock) &&
			!(block instanceof HeatBoilerBlock) &&
			!(block instanceof BobbleBlock) &&
			!(block instanceof SnowglobeBlock) &&
			!(block instanceof PlushieBlock) &&
			!(block instanceof DynamicSlagBlock) &&
			!(block instanceof LootBlock) &&
			!(block instanceof CrashedBombBlock);
	}
}
