/*
 * Wraps another material rule and, in three cursed biomes, swaps the grass and dirt it produces
 * for graded fallout and waste states.
 */
package com.cytavo.world.gen.sellacity;

import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.generic.CursedWasteContent;
import com.cytavo.blocks.generic.PWRFalloutContent;
import com.cytavo.world.biome.CursedBiomes;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.material.MaterialRuleContext;
import net.minecraft.world.level.levelgen.material.rule.MaterialRule;
import net.minecraft.world.level.levelgen.material.rule.RuleEvaluator;

public record SellacitySurfaceRule(MaterialRule original)
		implements MaterialRule {
	@Override
	public RuleEvaluator compile(MaterialRuleContext context) {
		RuleEvaluator delegate = original.compile(context);
		return (x, y, z) -> {
			BlockState state = delegate.tryApply(x, y, z);
			// A null result means the wrapped rule did not apply here, so no biome substitution is
			// attempted.
			if (state == null)
				return null;
			Holder<Biome> biome = context.getBiome();
			// Each biome gets its own grade (barrens 4, desolation 2, ruins 5), and -1 marks any
			// other biome, where the wrapped result is returned as is.
			int grade = biome.is(CursedBiomes.BARRENS) ? 4
					: biome.is(CursedBiomes.DESOLATION) ? 2
					: biome.is(CursedBiomes.RUINS) ? 5
					: -1;
			if (grade < 0)
				return state;
			if (state.is(Blocks.GRASS_BLOCK))
				return PWRFalloutContent.state(false, grade);
			if (state.is(Blocks.DIRT))
				return CursedWasteContent.state(CursedBlocks.WASTE_DIRT, grade);
			return state;
		};
	}
	/**
	 * The adapter is only built in memory around an existing rule, so asking it for a codec fails
	 * instead of producing data.
	 */
	public MapCodec<SellacitySurfaceRule> codec() {
		throw new UnsupportedOperationException("Runtime Sellacity surface adapter cannot be serialized");
	}
}
