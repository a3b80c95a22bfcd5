/*
 * Core block of the APR multiblock. It creates APRCoreBlockEntity instances and declares item and
 * fluid-output capabilities against the APR_CORE type. useAtCore receives the core position from
 * MultiblockCoreBlock and acts only on the server, on the block entity found loaded there.
 */
package com.cytavo.blocks.machine.apr;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.inventory.container.APRMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/// Using the APR dispatches to its core; an unassembled reactor first tries to
/// assemble, otherwise the reactor menu opens.
public final class APRCoreBlock extends MultiblockCoreBlock implements TickingEntityBlock, CapabilityBlock {
	public APRCoreBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// The block entity type is fetched from its registry handle on each creation rather than
		// cached.
		return new APRCoreBlockEntity(CursedBlockEntities.APR_CORE.get(), pos, state);
	}

	@Override
	public MachineCaps caps() {
		return MachineCaps.of(CursedBlockEntities.APR_CORE).items().fluidOut();
	}

	@Override
	protected InteractionResult useAtCore(BlockState state, Level level, BlockPos core, Player player, BlockHitResult hit) {
		// Sneak-use and every client-side use report SUCCESS without doing anything, so the
		// assembly and menu work happen only on the server.
		if (player.isSecondaryUseActive() || level.isClientSide()) return InteractionResult.SUCCESS;
		// PASS when no loaded APRCoreBlockEntity sits at the core position, letting other
		// interactions proceed.
		if (!(ChunkUtil.blockEntityIfLoaded(level, core) instanceof APRCoreBlockEntity reactor)) {
			return InteractionResult.PASS;
		}
		// Assembly is attempted only when not yet assembled. A successful assemble ends the
		// interaction without a menu. A failed attempt, or an already assembled reactor, falls
		// through to open the menu.
		if (!reactor.assembled() && reactor.assemble()) return InteractionResult.SUCCESS;
		APRMenus.open(player, reactor);
		return InteractionResult.SUCCESS;
	}
}
