// Stand-in for Minecraft: net.minecraft.core.particles.BlockParticleOption, written from the addon's callers.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** Block particles of one block state. */
public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {
    @Override
    public ParticleType<BlockParticleOption> getType() {
        return type;
    }
}
