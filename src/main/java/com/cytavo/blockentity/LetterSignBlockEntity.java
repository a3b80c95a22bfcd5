package com.cytavo.blockentity;

import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Holds the dye colour of one letter sign; the letter itself comes from the block. The colour is
 * saved with the sign and sent to clients in the update tag.
 */
public final class LetterSignBlockEntity extends BlockEntity {
	private DyeColor color = DyeColor.WHITE;

	public LetterSignBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.LETTER_SIGN.get(), pos, state);
	}

	public DyeColor color() {
		return color;
	}

	/**
	 * Recolours the sign. An unchanged colour marks and sends nothing.
	 */
	public void color(DyeColor next) {
		if (next == color) return;
		color = next;
		setChanged();
		if (level != null && !level.isClientSide())
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("color", color.getId());
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		color = DyeColor.byId(input.getIntOr("color", DyeColor.WHITE.getId()));
	}

	/**
	 * The update tag carries the colour under the same key loadAdditional reads.
	 */
	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = super.getUpdateTag(registries);
		tag.putInt("color", color.getId());
		return tag;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
