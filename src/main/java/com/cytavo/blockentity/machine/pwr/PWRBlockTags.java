package com.cytavo.blockentity.machine.pwr;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Block tag keys in the cytavo namespace. The blocks in each tag come from data files.
 */
public final class PWRBlockTags {
	public static final TagKey<Block> METAL_WRECK_SOURCES = TagKey.create(Registries.BLOCK,Identifier.parse("cytavo:pwr/metal_wreck_sources"));
	public static final TagKey<Block> GRAPHITE_DEBRIS_SOURCES = TagKey.create(Registries.BLOCK,Identifier.parse("cytavo:pwr/graphite_debris_sources"));

	private PWRBlockTags() {}
}
