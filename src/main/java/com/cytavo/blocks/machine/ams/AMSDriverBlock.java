/*
 * Block class shared by the AMS emitter and limiter, distinguished by a per-instance emitter flag.
 * It adds the SKIN enum (normal, balefire or destroyed) to the block state and defaults it to
 * NORMAL. The flag picks the block entity type used for capabilities and is also handed to every
 * AMSDriverBlockEntity it creates.
 */
package com.cytavo.blocks.machine.ams;

import com.hbm.capability.MachineCaps;
import com.cytavo.blockentity.machine.ams.AMSDriverBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public final class AMSDriverBlock extends AMSBlock {
	/**
	 * The serialized names are the values written for the skin property in saved block states and
	 * models, so renaming one changes how stored states read back.
	 */
	public enum Skin implements StringRepresentable {
		NORMAL("normal"),
		BALEFIRE("balefire"),
		DESTROYED("destroyed");

		private final String name;
		Skin(String name) {
			this.name = name;
		}
		@Override
		public String getSerializedName() {
			return name;
		}
	}
	public static final EnumProperty<Skin> SKIN = EnumProperty.create("skin",Skin.class);
	/**
	 * True selects the AMS_EMITTER block entity type in caps, false selects AMS_LIMITER. The value
	 * is passed unchanged into each new block entity.
	 */
	public final boolean emitter;

	public AMSDriverBlock(boolean emitter,BlockBehaviour.Properties properties) {
		super(properties);
		this.emitter = emitter;
		registerDefaultState(defaultBlockState().setValue(SKIN,Skin.NORMAL));
	}
	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block,BlockState> builder) {
		super.createBlockStateDefinition(builder);
		// Needed so that AMSBlock's helpers find SKIN and take the driver branch rather than
		// reading BALEFIRE.
		builder.add(SKIN);
	}
	@Override
	public BlockEntity newBlockEntity(BlockPos pos,BlockState state) {
		return new AMSDriverBlockEntity(emitter,pos,state);
	}
	@Override
	public MachineCaps caps() {
		// Unlike AMSBaseBlock this declares power input. The rest of the chain is the same for
		// emitter and limiter, and only the type handle differs.
		return MachineCaps.of(emitter ? CursedBlockEntities.AMS_EMITTER : CursedBlockEntities.AMS_LIMITER)
			.powerIn()
			.fluidIn()
			.itemsAtCells()
			.fe();
	}
}
