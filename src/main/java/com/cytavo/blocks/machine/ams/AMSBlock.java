/*
 * Base class for every AMS machine block, with static helpers that read and write a machine's
 * visual skin from its block state. Two state layouts are handled. Driver blocks carry the
 * three-valued SKIN enum, and base blocks carry only the boolean BALEFIRE. Each helper checks
 * hasProperty(SKIN) to choose the layout. Any state without SKIN is therefore expected to carry
 * BALEFIRE.
 */
package com.cytavo.blocks.machine.ams;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.util.ChunkUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/// Shared skin state for the AMS multiblock machines.
public abstract class AMSBlock extends MultiblockCoreBlock implements TickingEntityBlock, CapabilityBlock {
	public static final BooleanProperty BALEFIRE = BooleanProperty.create("balefire");

	protected AMSBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	/**
	 * Only SKIN-bearing states can report destroyed, so a base-type state always returns false
	 * here.
	 */
	public static boolean destroyedSkin(BlockState state) {
		return state.hasProperty(AMSDriverBlock.SKIN)
			&& state.getValue(AMSDriverBlock.SKIN) == AMSDriverBlock.Skin.DESTROYED;
	}

	/**
	 * For a driver with skin=destroyed this returns false. For a base state it returns the stored
	 * flag directly.
	 */
	public static boolean balefireSkin(BlockState state) {
		return state.hasProperty(AMSDriverBlock.SKIN)
			? state.getValue(AMSDriverBlock.SKIN) == AMSDriverBlock.Skin.BALEFIRE
			: state.getValue(BALEFIRE);
	}

	/// Emitter and limiter use the destroyed/balefire/normal skin property.
	/// Base-type machines keep their independent balefire flag.
	public static void visualState(ServerLevel level, BlockPos pos, boolean destroyed, boolean balefire) {
		// A null result or a block that is not an AMSBlock makes the whole call a no-op.
		BlockState state = ChunkUtil.blockStateIfLoaded(level, pos);
		if (!(state != null && state.getBlock() instanceof AMSBlock)) return;
		// Destroyed wins over balefire: destroyed=true with balefire=true yields DESTROYED. On
		// base-type states the destroyed argument is ignored and only balefire is written.
		BlockState next = state.hasProperty(AMSDriverBlock.SKIN)
			? state.setValue(AMSDriverBlock.SKIN,destroyed
				? AMSDriverBlock.Skin.DESTROYED
				: balefire ? AMSDriverBlock.Skin.BALEFIRE : AMSDriverBlock.Skin.NORMAL)
			: state.setValue(BALEFIRE,balefire);
		// setValue returns the same interned instance when nothing changes, so the identity test
		// skips redundant writes. UPDATE_CLIENTS resends the state to clients without neighbour
		// updates.
		if (next != state) level.setBlock(pos,next,Block.UPDATE_CLIENTS);
	}
}
