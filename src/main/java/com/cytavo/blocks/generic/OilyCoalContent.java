/*
 * Supplies the oily coal item stacks and registers its content. It adds an unburnt and a burning
 * stack before the waste_terracotta entry in the blocks tab, and calls OilyCoalPlacement.register.
 * It then injects the ORE placed feature into every biome tagged as overworld, at the underground
 * ores generation step.
 */
package com.cytavo.blocks.generic;

import com.hbm.items.CreativeContents;
import com.hbm.platform.BiomeInjection;
import com.hbm.world.BiomeTarget;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;
import com.cytavo.world.placement.OilyCoalPlacement;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class OilyCoalContent {
	/**
	 * Key of the placed feature that register adds to overworld biomes.
	 */
	public static final ResourceKey<PlacedFeature> ORE = ResourceKey.create(Registries.PLACED_FEATURE, Identifier.parse("cytavo:ore_coal_oil"));

	private OilyCoalContent() {}

	public static ItemStack stack(boolean burning) {
		ItemStack result = new ItemStack(CursedBlocks.ORE_COAL_OIL.get());
		if (burning)
			result.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(OilyCoalBlock.BURNING, true));
		return result;
	}

	public static void register() {
		Identifier anchor = Identifier.parse("cytavo:waste_terracotta");
		CursedCreativeContents.insertBefore(CreativeContents.Tab.BLOCKS, anchor, () -> stack(false));
		CursedCreativeContents.insertBefore(CreativeContents.Tab.BLOCKS, anchor, () -> stack(true));
		OilyCoalPlacement.register();
		// The placement registration just above runs before this injection of ORE.
		BiomeInjection.addFeaturesToBiome(BiomeTarget.tags(BiomeTags.IS_OVERWORLD), GenerationStep.Decoration.UNDERGROUND_ORES, ORE);
	}
}
