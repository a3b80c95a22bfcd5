/*
 * When ground contamination is enabled, turns a dropped contaminating item resting on the ground
 * into radiation and terrain waste at its spot, then deletes the item. A clean floor below absorbs
 * nothing and the item survives. Instead, lab tiles under it may crack (1 in 2000 per call) or
 * break further (1 in 10000).
 */
package com.cytavo.hazard.type;

import com.hbm.blocks.ModBlocks;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.hazard.type.HazardTypeContaminating;
import com.cytavo.hazard.CursedContaminationTerrain;
import com.cytavo.hazard.CursedHazardData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;

public final class CursedContaminatingHazard extends HazardTypeContaminating {
	@Override
	protected boolean enabled() {
		return CursedHazardData.ENABLE_CONTAMINATION_ON_GROUND.get();
	}

	@Override
	public void onDropped(ItemEntity item, float level) {
		if (enabled()) {
			if (item.level() instanceof ServerLevel level2 && item.onGround()) {
				BlockPos pos = BlockPos.containing(item.getX(),item.getY()+0.5,item.getZ());
				BlockPos posBelow = pos.below();
				Block block = level2.getBlockState(posBelow).getBlock();
				if (CursedContaminationTerrain.isClean(block)) {
					// clean floors are not contaminated, but lab tiles slowly crack
					if (block == ModBlocks.TILE_LAB.get() && level2.getRandom().nextInt(2000) == 0)
						level2.setBlock(posBelow,ModBlocks.TILE_LAB_CRACKED.get().defaultBlockState(),3);
					else if (block == ModBlocks.TILE_LAB_CRACKED.get() && level2.getRandom().nextInt(10000) == 0)
						level2.setBlock(posBelow,ModBlocks.TILE_LAB_BROKEN.get().defaultBlockState(),3);
					return;
				}
				// computeRadius is inherited; a radius of 1 or less adds no radiation or waste.
				int maxRadius = computeRadius(level);
				if (maxRadius > 1) {
					RadiationSystemNT.incrementRad(level2, pos, level);
					CursedContaminationTerrain.waste(level2,pos,maxRadius);
				}
				// The item is discarded even when the radius was too small to contaminate
				// anything.
				item.discard();
			}
		}
	}
}
