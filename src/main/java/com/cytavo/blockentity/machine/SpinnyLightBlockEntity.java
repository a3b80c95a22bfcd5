package com.cytavo.blockentity.machine;

import com.hbm.util.GameTime;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.SpinnyLightBlock;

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
 * The spinny light's dye colour and the tick its rotor started turning. The colour is saved and
 * sent to clients in the update tag; the start tick is local to each side.
 */
public final class SpinnyLightBlockEntity extends BlockEntity {
	private DyeColor color = DyeColor.RED;
	/**
	 * Tick (GameTime.ticks()) at which the light was last switched on, so every light starts its
	 * turn at angle 0 when powered.
	 */
	private long animationStart = GameTime.ticks();

	public SpinnyLightBlockEntity(BlockPos position, BlockState state) {
		super(CursedBlockEntities.SPINNY_LIGHT.get(), position, state);
	}

	public DyeColor color() {
		return color;
	}

	/**
	 * Recolours the light; an unchanged colour marks and sends nothing.
	 */
	public void color(DyeColor next) {
		if (next == color) return;
		color = next;
		setChanged();
		if (level != null && !level.isClientSide())
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
	}

	public long animationStart() {
		return animationStart;
	}

	/**
	 * A switch from unpowered to powered restarts the rotor's turn.
	 */
	@Override
	public void setBlockState(BlockState state) {
		boolean was = getBlockState().getValue(SpinnyLightBlock.POWERED);
		super.setBlockState(state);
		if (!was && state.getValue(SpinnyLightBlock.POWERED))
			animationStart = GameTime.ticks();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("color", color.getId());
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		color = DyeColor.byId(input.getIntOr("color", DyeColor.RED.getId()));
	}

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
