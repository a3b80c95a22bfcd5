/*
 * Measures fluid flow through the pipe network at this block and shows it on a gauge. Each server
 * tick it reads the network's tracker value and stores it in a 20-slot ring buffer, and the sum of
 * that buffer becomes flowPerSecond. Sync unit 0 sends flowPerSecond and maximum to clients, and
 * the client turns their ratio into a needle angle. maximum can be changed at runtime and is saved
 * with the block. The flow is also offered to control queries.
 */
package com.cytavo.blockentity.network;

import com.hbm.api.fluidmk2.FluidPipeGraph;
import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blockentity.GraphResident;
import com.hbm.blockentity.Synced;
import com.hbm.packet.SyncUnitSchema;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.network.DuctGaugeBlock;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.inventory.container.DuctGaugeMenu;

import io.netty.buffer.ByteBuf;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class DuctGaugeBlockEntity extends BlockEntity implements BlockEntityTicks, GraphResident, Synced, SyncUnitSchema, ControlProvider, MenuProvider {
	// Rolling window of per-tick flow samples, summed into flowPerSecond
	private final long[] samples = new long[20];
	/**
	 * Slot overwritten on the next tick; it is advanced before writing, so the first sample lands
	 * in slot 1.
	 */
	private int cursor;
	private long flowPerSecond;
	/**
	 * Full-scale value, and the default when the save has no key; it must stay positive because
	 * tickClient divides by it.
	 */
	private long maximum = 10_000L;
	/**
	 * Written only by tickClient; volatile makes each write visible to threads that read angle().
	 */
	private volatile float angle;

	public long flowPerSecond() { return flowPerSecond; }

	public long maximum() { return maximum; }

	@Override public float angle() { return angle; }
	/**
	 * Rejects nonpositive values with false and leaves state unchanged; an equal value returns
	 * true without marking the block changed or resyncing.
	 */
	public boolean maximum(long value) {
		if (value <= 0) return false;
		if (maximum == value) return true;
		maximum = value;
		markChanged();
		// Flags mask 1L, the single unit that writeSyncUnit accepts.
		syncUnitsChanged(-1, 1L);
		networkPackNTTracking();
		return true;
	}
	public DuctGaugeBlockEntity(BlockPos pos, BlockState state) { super(CursedBlockEntities.FLUID_DUCT_GAUGE.get(), pos, state); }
	@Override
	public void tickServer() {
		var graph = FluidPipeGraph.graphAt((ServerLevel)level, worldPosition.asLong());
		var network = graph == null ? null : graph.networkAt(worldPosition.asLong());
		// Zero when the block has no graph, no network, or its node holds Fluids.EMPTY.
		long sample = network != null && graph.dataAt(worldPosition.asLong()).fluid() != Fluids.EMPTY
			? network.tracker : 0L;
		// Wraps modulo 20, so a cursor of 19 becomes 0.
		cursor = (cursor + 1) % samples.length;
		long previous = flowPerSecond;
		samples[cursor] = sample;
		flowPerSecond = 0L;
		// Recomputed over all 20 slots each tick; addExact throws on overflow instead of wrapping.
		// With a steady tracker of 50, the sum reaches 1000 once the buffer is full.
		for (long value : samples) flowPerSecond = Math.addExact(flowPerSecond, value);
		// The unit is flagged only when the sum changes, but the tracking packet call still runs
		// every tick.
		if (previous != flowPerSecond) syncUnitsChanged(-1, 1L);
		networkPackNTTracking();
	}
	@Override
	public void tickClient() {
		// For example, 5000 of 10000 gives 180 degrees; at full scale the cap of 350 to 354 makes
		// the needle jitter, and the angle is negated.
		float target = (float)flowPerSecond/maximum*360;
		angle = -Math.min(target, 350+level.getRandom().nextInt(5));
	}
	@Override
	public void onGraphLoad(ServerLevel level) { ((DuctGaugeBlock)getBlockState().getBlock()).restoreNode(level, worldPosition, getBlockState()); }

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putLong("maximum", maximum);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		maximum = input.getLongOr("maximum", 10_000L);
		// A corrupt nonpositive value fails the load instead of causing a division by zero.
		if (maximum <= 0) throw new IllegalArgumentException("Nonpositive saved fluid gauge maximum");
	}
	@Override public long syncUnitMask() { return 1L; }
	@Override
	public void writeSyncUnit(int unit, ByteBuf output) {
		if (unit != 0) throw new IllegalArgumentException("Unknown fluid gauge unit "+unit);
		output.writeLong(flowPerSecond).writeLong(maximum);
	}
	@Override
	public void readSyncUnit(int unit, ByteBuf input) {
		if (unit != 0) throw new IllegalArgumentException("Unknown fluid gauge unit "+unit);
		this.flowPerSecond = input.readLong();
		this.maximum = input.readLong();
		// Both fields are assigned before this check, so bad data is already stored when the
		// exception is thrown.
		if (flowPerSecond < 0 || maximum <= 0) throw new IllegalArgumentException("Invalid fluid gauge synchronization");
	}
	@Override
	public Map<String,DataValue> getQueryData() {
		return Map.of(
			"perSecSmooth",new DataValueFloat(flowPerSecond)
		);
	}
	@Override public BlockPos getControlPos() { return worldPosition; }
	@Override public Level getControlWorld() { return level; }
	@Override
	public Component getDisplayName() { return getBlockState().getBlock().getName(); }
	@Override
	public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return new DuctGaugeMenu(id, inventory,this); }
}
