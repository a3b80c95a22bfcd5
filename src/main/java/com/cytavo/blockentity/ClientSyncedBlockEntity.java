/*
 * Gives subclasses one way to publish a change. changedAndSent marks the block entity dirty and
 * asks the level to resend it. The tag and packet built for that resend carry the full data
 * written by saveAdditional.
 */
package com.cytavo.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A block entity whose clients get all it saves: the update tag is the saved data, and a change on
 * the server is sent at once.
 */
public abstract class ClientSyncedBlockEntity extends BlockEntity {
	protected ClientSyncedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	/**
	 * Marks the change for saving and, on the server, sends the block to the clients.
	 */
	protected void changedAndSent() {
		setChanged();
		// On a client, or while there is no level yet, only the dirty mark is set.
		if (level != null && !level.isClientSide())
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Problems reported during the write are discarded rather than collected.
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		saveAdditional(output);
		return output.buildResult();
	}

	@Override
	public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
		// create reads getUpdateTag above, so the packet carries the same full save data.
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
