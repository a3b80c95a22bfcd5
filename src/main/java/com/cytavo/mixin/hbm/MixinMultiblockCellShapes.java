/*
 * Intercepts HBM's per-block cell shape installation. For fluorescent light blocks it only keeps
 * their membership in the shared SHAPED set in step with the given geometry, drops any per-cell
 * shape map entry, and cancels the stock install. Every other block passes through unchanged.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.multiblock.MultiblockCellShapes;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.blocks.multiblock.MultiblockLayout;
import com.cytavo.blocks.generic.FluorescentLightBlock;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Map;
import java.util.Set;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MultiblockCellShapes.class, remap = false)
public abstract class MixinMultiblockCellShapes {

	/**
	 * Static map shared by all multiblock cores and keyed by block; fluorescent lights must not
	 * keep an entry here.
	 */
	@Shadow @Final private static Map<MultiblockCoreBlock, Long2IntOpenHashMap> BY_BLOCK;
	@Shadow @Final private static Set<MultiblockCoreBlock> SHAPED;

	/**
	 * Fluorescent lights only record whether they are shaped; HBM's per-cell
	 * shape map is cleared for them and the stock install is skipped.
	 */
	@Inject(method = "install",at = @At("HEAD"),cancellable = true)
	private static void cytavo$ownCells(MultiblockCoreBlock block,MultiblockLayout.CellGeometry cells,CallbackInfo ci) {
		if (!(block instanceof FluorescentLightBlock))
			return;
		// Adding or removing on each call keeps the set correct when a block is installed again
		// with different geometry, and repeating either call changes nothing.
		if (cells.shaped())
			SHAPED.add(block);
		else
			SHAPED.remove(block);
		BY_BLOCK.remove(block);
		// Cancelling at HEAD means none of the stock install body runs for these blocks.
		ci.cancel();
	}
}
