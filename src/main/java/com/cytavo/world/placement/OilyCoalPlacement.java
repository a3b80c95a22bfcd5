/*
 * Filters feature placement to the overworld: each origin passes through unchanged there and is
 * dropped in any other dimension.
 */
package com.cytavo.world.placement;

import com.hbm.registration.Registrar;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;

public final class OilyCoalPlacement implements PlacementModifier {
    public static final OilyCoalPlacement INSTANCE = new OilyCoalPlacement();
    /**
     * A unit codec stores no fields and decodes to the shared instance, which suffices because the
     * modifier has no configuration.
     */
    public static final MapCodec<OilyCoalPlacement> CODEC = MapCodec.unit(INSTANCE);

    private OilyCoalPlacement() {
    }

    public static void register() {
        Registrar.registerPlacementModifierType("cytavo:oily_coal_overworld", CODEC);
    }

    @Override
    public void modify(PlacementContext context, RandomSource random, BlockPos origin, Consumer<BlockPos> output) {
        // Matches the dimension key of the underlying level, so the origin is emitted once or not
        // at all.
        if (context.getLevel().getLevel().dimension() == Level.OVERWORLD) {
            output.accept(origin);
        }
    }

    @Override
    public MapCodec<OilyCoalPlacement> codec() {
        return CODEC;
    }
}
