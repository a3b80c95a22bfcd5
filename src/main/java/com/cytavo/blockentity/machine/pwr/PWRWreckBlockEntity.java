package com.cytavo.blockentity.machine.pwr;

import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Remembers what a PWR wreck block was before the blowout, and how scorched it is (0..7). The
 * block draws its skin and drops its fragments from the original; scorch sets the tint, the
 * particles and whether stepping on it burns.
 */
public final class PWRWreckBlockEntity extends BlockEntity {
	/**
	 * Immutable, so renderers can keep the last one and compare it by equals. A wreck that was
	 * never initialised has no original and is not drawn.
	 */
	public record Display(@Nullable BlockState original, int scorch) {}

	private Display display = new Display(null, 0);

	public PWRWreckBlockEntity(BlockPos position, BlockState state) {
		super(CursedBlockEntities.LWRWRECK.get(), position, state);
	}

	public Display display() {
		return display;
	}

	public void initialise(@Nullable BlockState original, int scorch) {
		display = new Display(original, scorch);
		setChanged();
		// Clients redraw the wreck from the new display.
		if (level != null && !level.isClientSide())
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		if (display.original() != null) output.store("original", BlockState.CODEC, display.original());
		output.putInt("scorch", display.scorch());
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		display = new Display(input.read("original", BlockState.CODEC).orElse(null), input.getIntOr("scorch", 0));
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		saveAdditional(output);
		return output.buildResult();
	}

	@Override
	public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
