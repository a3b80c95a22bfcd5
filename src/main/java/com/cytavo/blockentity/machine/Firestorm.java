package com.cytavo.blockentity.machine;

import com.hbm.blocks.machine.ChemicalPlantBlock;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.util.ChunkUtil;
import com.cytavo.world.CursedWorldServerConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The chemical plant firestorm: fire reaching a chemical plant's multiblock
 * ignites the plant.
 */
public final class Firestorm {
	private Firestorm() {
	}

	/**
	 * Block state property marking a destroyed plant.
	 */
	public static final BooleanProperty DESTROYED = BooleanProperty.create("destroyed");

	/**
	 * Find the core of the multiblock at the given position and, if it is a loaded
	 * chemical plant that is not destroyed yet, ignite it. Does nothing while the
	 * firestorm is disabled.
	 *
	 * @param level   the level
	 * @param pos     position of any block of the multiblock
	 */
	public static void ignite(ServerLevel level,BlockPos pos) {
		if (!CursedWorldServerConfig.firestorm()) return;
		// Unloaded positions come back null and end the call.
		BlockState state = ChunkUtil.blockStateIfLoaded(level, pos);
		if (state == null) return;
		// Any block of the multiblock resolves to its core; a position outside a multiblock gives
		// null.
		BlockPos corePos = MultiblockSurface.coreOfAny(level, pos, state);
		if (corePos == null) return;
		BlockState coreState = ChunkUtil.blockStateIfLoaded(level, corePos);
		if (coreState == null || !(coreState.getBlock() instanceof ChemicalPlantBlock)) return;
		// A destroyed plant is never ignited again, but a plant that is already burning is not
		// excluded.
		if (ChunkUtil.blockEntityIfLoaded(level, corePos) instanceof FirestormPlant plant && !plant.firestorm$destroyed()) {
			plant.firestorm$ignite();
		}
	}
}
