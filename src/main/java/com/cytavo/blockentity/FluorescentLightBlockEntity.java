/*
 * Server-side fixture that spans three cells across its facing, holds a two-unit energy buffer and
 * drives the LIT state. Each server tick it drains one unit on the ticks TickPhase.every picks for
 * the period. When LIT disagrees with the buffer, or a refresh is pending, it sets LIT on the
 * matching neighbour cells and updates their light columns. attachColumns and detachColumns
 * register the fixture with FluorescentLightColumns, which calls refreshLighting back when a
 * column changes.
 */
package com.cytavo.blockentity;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.util.ChunkUtil;
import com.hbm.util.TickPhase;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.generic.FluorescentLightBlock;
import com.cytavo.blocks.generic.LightEmitterBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class FluorescentLightBlockEntity extends BlockEntity implements BlockEntityTicks, EnergyHandler {
	public static final long CAPACITY = 2L;
	public static final int CONSUMPTION_PERIOD = 6;
	private long power;
	/**
	 * Starts true, and is set again on load, so the first tick publishes lighting even if LIT
	 * already matches.
	 */
	private boolean refreshLight = true;
	private boolean columnsAttached;
	private Direction columnsFacing;

	public FluorescentLightBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.LIGHT_UNLIT.get(), pos, state);
	}

	public void tickServer() {
		// Lit is taken before draining, so the tick that drains the last unit still publishes lit;
		// the off state follows on the next tick.
		boolean lit = this.power > 0L;
		if (this.power > 0L && TickPhase.every(this, CONSUMPTION_PERIOD))
			setPower(this.power-1);
		// Nothing is published unless a refresh is pending or the block's LIT differs from the
		// buffer.
		if (!refreshLight && getBlockState().getValue(FluorescentLightBlock.LIT) == lit)
			return;
		this.refreshLight = false;
		publishLighting(lit);
	}

	/**
	 * Republishes the block's current LIT value without touching power, so column callbacks
	 * restore light emitters without changing state.
	 */
	public void refreshLighting() {
		publishLighting(getBlockState().getValue(FluorescentLightBlock.LIT));
	}

	private void publishLighting(boolean lit) {
		BlockState state = getBlockState();
		ServerLevel server = (ServerLevel)this.level;
		Direction sideways = state.getValue(FluorescentLightBlock.FACING).getClockWise();
		for (int offset = -1; offset <= 1; ++offset) {
			BlockPos cell = this.worldPosition.relative(sideways, offset);
			BlockState member = ChunkUtil.blockStateIfLoaded(server, cell);
			// Only loaded cells of the same block whose LIT differs are set; the flags update
			// clients without notifying neighbours.
			if (member != null && member.is(state.getBlock()) && member.getValue(FluorescentLightBlock.LIT) != lit)
				server.setBlock(cell, member.setValue(FluorescentLightBlock.LIT, lit), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
		}
		// Columns are updated at all three offsets, whether or not a fixture cell is there.
		for (int offset = -1; offset <= 1; ++offset)
			LightEmitterBlock.updateColumn(server, this.worldPosition.relative(sideways, offset), lit);
	}

	public void attachColumns() {
		// Skips when already attached with the same facing, so repeated calls don't re-register.
		if (columnsAttached && columnsFacing == getBlockState().getValue(FluorescentLightBlock.FACING))
			return;
		// Old entries are removed before new ones are added, so a changed facing leaves no stale
		// column keys.
		detachColumns();
		FluorescentLightColumns.attach((ServerLevel)this.level, this.worldPosition, getBlockState());
		columnsFacing = getBlockState().getValue(FluorescentLightBlock.FACING);
		columnsAttached = true;
	}

	public void detachColumns() {
		if (!columnsAttached)
			return;
		// Detaches using the facing recorded at attach time, so the removed keys match the ones
		// that were added even if the block has since turned.
		FluorescentLightColumns.detach((ServerLevel)this.level, this.worldPosition, getBlockState().setValue(FluorescentLightBlock.FACING, columnsFacing));
		columnsAttached = false;
	}

	@Override
	public long getPower() {
		return this.power;
	}

	@Override
	public long getMaxPower() {
		return CAPACITY;
	}

	@Override
	public void setPower(long value) {
		// Out-of-range values throw instead of being clamped; callers must keep power within
		// 0..CAPACITY.
		if (value < 0L || value > CAPACITY)
			throw new IllegalArgumentException("Fluorescent light power outside its buffer");
		// An unchanged value returns early, so the block entity is not marked dirty.
		if (this.power == value)
			return;
		this.power = value;
		setChanged();
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		this.power = input.getLongOr("power", 0L);
		// A saved power outside 0..CAPACITY fails the load instead of being clamped.
		if (this.power < 0L || this.power > CAPACITY)
			throw new IllegalArgumentException("Invalid fluorescent light power");
		this.refreshLight = true;
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putLong("power", this.power);
	}
}
