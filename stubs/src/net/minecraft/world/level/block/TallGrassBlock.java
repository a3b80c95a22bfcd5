// Stand-in for Minecraft: net.minecraft.world.level.block.TallGrassBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Unlike Minecraft's tall grass, this stub cannot be bonemealed.
 */
public class TallGrassBlock extends VegetationBlock {
    public static final MapCodec<TallGrassBlock> CODEC = simpleCodec(TallGrassBlock::new);

    public TallGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<TallGrassBlock> codec() {
        return CODEC;
    }
}
