/*
 * Picks a debris variant for a destroyed block by testing, in order, control blocks, non-exchanger
 * passive parts, the graphite tag, the metal-wreck tag, and finally a concrete fallback. The first
 * match wins, so a control block that also carries a tag still yields control debris.
 */
package com.cytavo.blockentity.machine.pwr;

import com.cytavo.blocks.machine.pwr.PWRControlBlock;
import com.cytavo.blocks.machine.pwr.PWRPassiveBlock;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

/// Chooses the mesh and texture variant represented by falling debris.
public final class PWRDebrisClassification {
	private PWRDebrisClassification() {}

	public static PWRDebrisKind choose(BlockState state, RandomSource random) {
		Block block = state.getBlock();
		if (block instanceof PWRControlBlock)
			return random.nextInt(3) == 0 ? PWRDebrisKind.CONTROL_FRAME : PWRDebrisKind.CONTROL_ROD;
		// Exchanger parts skip this branch and fall through to the tag checks.
		if (block instanceof PWRPassiveBlock part && part.kind != PWRPassiveBlock.Kind.EXCHANGER)
			return random.nextInt(3) == 0 ? PWRDebrisKind.CHANNEL_3X : PWRDebrisKind.CHANNEL_1X;
		if (state.is(PWRBlockTags.GRAPHITE_DEBRIS_SOURCES))
			return PWRDebrisKind.GRAPHITE;
		// One roll in three gives BLANK; otherwise stone-sounding blocks give CONCRETE and all
		// others give SHRAPNEL.
		if (state.is(PWRBlockTags.METAL_WRECK_SOURCES))
			return random.nextInt(3) == 0 ? PWRDebrisKind.BLANK :
				state.getSoundType() == SoundType.STONE ? PWRDebrisKind.CONCRETE : PWRDebrisKind.SHRAPNEL;
		return PWRDebrisKind.CONCRETE;
	}
}
