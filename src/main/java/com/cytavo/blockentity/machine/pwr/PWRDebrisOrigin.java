/*
 * Wraps a block state for saving and for network sync. CODEC reuses the block state codec, while
 * STREAM_CODEC writes the state as its numeric id in the block state registry.
 */
package com.cytavo.blockentity.machine.pwr;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/// Carries the original block state of a falling PWR component.
public record PWRDebrisOrigin(BlockState state) {
	public static final Codec<PWRDebrisOrigin> CODEC = BlockState.CODEC.xmap(PWRDebrisOrigin::new, PWRDebrisOrigin::state);
	public static final StreamCodec<ByteBuf, PWRDebrisOrigin> STREAM_CODEC =
		ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY).map(PWRDebrisOrigin::new, PWRDebrisOrigin::state);
}
