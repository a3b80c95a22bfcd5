// Stand-in for Minecraft: net.minecraft.world.level.levelgen.placement.PlacementModifier, written from the addon's callers.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.MapCodec;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** Turns one candidate position into zero or more. */
public interface PlacementModifier {
    void modify(PlacementContext context, RandomSource random, BlockPos origin, Consumer<BlockPos> output);

    MapCodec<? extends PlacementModifier> codec();
}
