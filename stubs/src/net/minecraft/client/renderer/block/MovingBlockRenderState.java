// Stand-in for Minecraft: net.minecraft.client.renderer.block.MovingBlockRenderState, written from the addon's callers.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class MovingBlockRenderState {
    public BlockPos randomSeedPos;
    public BlockPos blockPos;
    public BlockState blockState;
    public Holder<Biome> biome;
    public CardinalLighting cardinalLighting;
    public LevelLightEngine lightEngine;
}
