/*
 * Builds, for a given level, five fallout rules that turn grass, ground, both log tags and planks
 * into their frozen blocks. Tags are resolved through the level's registry, and one helper gives
 * every rule the same settings.
 */
package com.cytavo.items.special;

import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.generic.FrozenEarthBlock;
import com.hbm.config.FalloutConfigJSON;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block tags in the cytavo namespace and fallout rules that turn the tagged blocks into frozen
 * variants. FLOODABLE is not used by rules().
 */
public final class EndothermicMaterials {
    /**
     * Each tag resolves to cytavo:endothermic_* in the block registry.
     */
    public static final TagKey<Block> GROUND = tag("endothermic_ground");
    public static final TagKey<Block> LOGS_1 = tag("endothermic_logs_1");
    public static final TagKey<Block> LOGS_2 = tag("endothermic_logs_2");
    public static final TagKey<Block> PLANKS = tag("endothermic_planks");
    public static final TagKey<Block> FLOODABLE = tag("endothermic_floodable");

    private EndothermicMaterials() {
    }

    private static TagKey<Block> tag(String id) {
        return TagKey.create(Registries.BLOCK, Identifier.parse("cytavo:" + id));
    }

    public static List<FalloutConfigJSON.FalloutEntry> rules(ServerLevel level) {
        // getOrThrow fails if a tag is absent from this level's registry, so every tag used below
        // has to exist.
        Registry<Block> blocks = level.registryAccess().lookupOrThrow(Registries.BLOCK);
        // Grass is matched by a direct holder set of the vanilla grass block rather than a tag,
        // and both log tags produce the same frozen log. A new immutable list is built on each
        // call.
        return List.of(
                rule(HolderSet.direct(Blocks.GRASS_BLOCK.builtInRegistryHolder()), ((FrozenEarthBlock)ModBlocks.FROZEN_GRASS.get()).defaultBlockState()),
                rule(blocks.getOrThrow(GROUND), ((FrozenEarthBlock)ModBlocks.FROZEN_DIRT.get()).defaultBlockState()),
                rule(blocks.getOrThrow(LOGS_1), ModBlocks.FROZEN_LOG.get().defaultBlockState()),
                rule(blocks.getOrThrow(LOGS_2), ModBlocks.FROZEN_LOG.get().defaultBlockState()),
                rule(blocks.getOrThrow(PLANKS), ModBlocks.FROZEN_PLANKS.get().defaultBlockState())
        );
    }

    /**
     * Every rule shares these fixed settings, so a change here applies to all five. The output is
     * a single weighted state with weight 1, so matched blocks always become that state.
     */
    private static FalloutConfigJSON.FalloutEntry rule(HolderSet<Block> targets, BlockState output) {
        return new FalloutConfigJSON.FalloutEntry(
                Optional.of(targets),
                Optional.empty(),
                true,
                true,
                List.of(new FalloutConfigJSON.WeightedState(output, 1)),
                List.of(),
                1,
                0,
                45,
                0.9,
                List.of()
        );
    }
}
