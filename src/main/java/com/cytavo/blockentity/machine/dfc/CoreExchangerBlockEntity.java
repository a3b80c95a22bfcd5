/*
 * Runs a DFC target machine that uses the linked core's temperature to turn fluid from an input
 * tank into a heated fluid in an output tank. setInput resolves the input fluid and compression
 * into a heating chain, which sets the output fluid type and the per-batch drain and fill sizes.
 * Every tickDelay server ticks, tickServer asks DfcHeatingChain how many whole batches the core
 * temperature, the input fill and the free output space allow. It then moves that many batches and
 * writes the resulting core temperature back. Tank contents and settings reach clients through
 * sync unit 18.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.items.ModDataComponents;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.items.machine.FluidIdentifierItem;
import com.hbm.packet.SyncBindings;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.inventory.container.DfcExchangerMenu;

import io.netty.buffer.ByteBuf;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class CoreExchangerBlockEntity extends DfcTargetMachine implements FluidTankHandler {
	/**
	 * Tanks start as coolant and hot coolant, each holding CAPACITY (2,560,000).
	 */
	public final FluidTankNTM input = new FluidTankNTM(NTMFluids.COOLANT, CAPACITY);
	public final FluidTankNTM output = new FluidTankNTM(NTMFluids.COOLANT_HOT, CAPACITY);
	/**
	 * The handler views put the input tank at index 0 and the output tank at index 1.
	 */
	private final FluidTankNTM[] receiving = new FluidTankNTM[]{input};
	private final FluidTankNTM[] sending = new FluidTankNTM[]{output};
	public int compression = 1;
	public int amountToHeat = 1;
	public int tickDelay = 1;
	/**
	 * Batch sizes come only from the heating chain and are not saved; loadAdditional rebuilds them
	 * from the input tank type and compression.
	 */
	private long inputBatch = 1L;
	private long outputBatch = 1L;
	/**
	 * Counts ticks since the last heating run and is saved, so a reload keeps the position in the
	 * delay cycle.
	 */
	private int timer;

	static {
		SyncBindings.field(CoreExchangerBlockEntity.class, "input", 3, 262144L);
		SyncBindings.field(CoreExchangerBlockEntity.class, "output", 3, 262144L);
	}

	public CoreExchangerBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.DFC_EXCHANGER.get(), pos, state, 1);
	}

	public void setInput(Fluid fluid,int multiplier){
		DfcHeatingChain.Result chain = DfcHeatingChain.resolve(fluid,multiplier);
		// A fluid with no chain is ignored, so the tanks and settings keep their last state.
		if (chain == null)return;
		// Compared before anything is mutated, because the checks below overwrite the same fields.
		boolean changed = compression != chain.compression() || input.getTankType() != fluid ||
				output.getTankType() != chain.output() || inputBatch != chain.inputBatch() || outputBatch != chain.outputBatch();
		// Switching fluid types empties the tank, so fluid of the old type is discarded instead of
		// being relabelled.
		if (input.getTankType() != fluid) {
			input.setFill(0);
			input.setTankType(fluid);
		}
		if (output.getTankType() != chain.output()) {
			output.setFill(0);
			output.setTankType(chain.output());
		}
		// The chain's compression is kept, and it may differ from the multiplier that was passed
		// in.
		compression = chain.compression();
		inputBatch = chain.inputBatch();
		outputBatch = chain.outputBatch();
		if (changed) {
			markChanged();
			syncUnitsChanged(1, 262144L);
		}
	}
	public void amount(int amount) {
		// Values below 1 throw; a delay of 0 or a batch amount of 0 is never stored.
		if (amount < 1)throw new IllegalArgumentException("Nonpositive DFC exchanger amount");
		if (this.amountToHeat != amount) {
			this.amountToHeat = amount;
			markChanged();
			syncUnitsChanged(1, 262144L);
		}
	}
	public void delay(int delay) {
		if (delay < 1)throw new IllegalArgumentException("Nonpositive DFC exchanger delay");
		if (this.tickDelay != delay) {
			this.tickDelay = delay;
			markChanged();
			syncUnitsChanged(1, 262144L);
		}
	}
	@Override
	public void setItem(int slot, ItemStack stack) {
		super.setItem(slot, stack);
		if (stack.getItem() instanceof FluidIdentifierItem) {
			// An identifier with no data component falls back to FluidIdentifierData.EMPTY; the
			// fluid is mapped through kindOf and the current compression is kept.
			Fluid fluid = stack.getOrDefault(ModDataComponents.FLUID_IDENTIFIER.get(), FluidIdentifierData.EMPTY).primary();
			setInput(NTMFluidProperties.kindOf(fluid), this.compression);
		}
	}
	public void tickServer() {
		// While the feature is disabled nothing runs, including the timer and the network pack.
		if (!DfcRuntimeData.enabled())return;
		DfcChamberBlockEntity core = resolveCore();
		int oldTimer = this.timer;
		this.timer++;
		// With tickDelay 1 the timer goes from 0 to 1 and resets every tick; with tickDelay 5 it
		// counts 1..5, so heating runs on every fifth tick.
		if (this.timer >= this.tickDelay) {
			this.timer = 0;
			// When no core resolves, the timer still resets but nothing is heated.
			if (core != null) {
				DfcCore producer = (DfcCore)core;
				int cold = NTMFluidProperties.get(this.input.getTankType()).temperature();
				int hot = NTMFluidProperties.get(this.output.getTankType()).temperature();
				// Free output space is passed as maxFill minus fill, so the result never overfills
				// the output tank.
				long batches = DfcHeatingChain.affordableBatches(
						producer.dfc$temperature(),
						cold,
						hot,
						this.amountToHeat,
						this.input.getFill(),
						this.output.getMaxFill() - this.output.getFill(),
						this.inputBatch,
						this.outputBatch
				);
				if (batches > 0L) {
					// Example with made-up sizes: 3 batches with inputBatch 100 and outputBatch 50
					// drain 300 and fill 150. toIntExact throws ArithmeticException if a product
					// exceeds int range.
					int drain = Math.toIntExact(batches * this.inputBatch);
					int fill = Math.toIntExact(batches * this.outputBatch);
					this.input.setFill(this.input.getFill() - drain);
					this.output.setFill(this.output.getFill() + fill);
					// Only the drained amount and the two fluid temperatures decide the core's new
					// temperature.
					producer.dfc$temperature(DfcHeatingChain.temperatureAfter(producer.dfc$temperature(), drain, cold, hot));
					markChanged();
				}
			}
		}
		// With tickDelay 1 the timer ends each tick where it started, so it adds no dirty mark of
		// its own.
		if (oldTimer != this.timer)markChanged();
		networkPackNT(250);
	}
	public int tankCount() {
		return receiving.length + sending.length;
	}
	public FluidTankNTM tank(int index) {
		// Index 0 is the input and index 1 is the output; any other index throws
		// ArrayIndexOutOfBoundsException.
		return index < receiving.length ? receiving[index] : sending[index - receiving.length];
	}
	public FluidTankNTM[] getReceivingTanks() {
		return receiving;
	}
	@Override
	public FluidTankNTM[] getSendingTanks() {
		return sending;
	}
	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		this.input.serialize(output.child("input"));
		this.output.serialize(output.child("output"));
		output.putInt("compression", this.compression);
		output.putInt("amount", this.amountToHeat);
		output.putInt("delay", this.tickDelay);
		output.putInt("timer", this.timer);
	}
	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		input.child("input").ifPresent(this.input::deserialize);
		input.child("output").ifPresent(this.output::deserialize);
		this.compression = input.getIntOr("compression", 1);
		this.amountToHeat = input.getIntOr("amount", 1);
		this.tickDelay = input.getIntOr("delay", 1);
		this.timer = input.getIntOr("timer", 0);
		// Missing keys default to 1, or 0 for the timer; out-of-range saved values throw instead
		// of being clamped.
		if (this.compression < 1 || this.amountToHeat < 1 || this.tickDelay < 1 || this.timer < 0)
			throw new IllegalArgumentException("Invalid saved DFC exchanger settings");
		// If the saved input type has no chain, the batch sizes stay at their previous values.
		DfcHeatingChain.Result chain = DfcHeatingChain.resolve(this.input.getTankType(), this.compression);
		if (chain != null) {
			// A saved output type that disagrees with the chain for the saved input aborts the
			// load.
			if (chain.output() != this.output.getTankType())throw new IllegalArgumentException("Saved DFC output mismatches heating chain");
			this.inputBatch = chain.inputBatch();
			this.outputBatch = chain.outputBatch();
			this.compression = chain.compression();
		}
	}
	@Override
	public long syncUnitMask() {
		// 0x40000 is bit 18 (262144), the same mask the setters pass to syncUnitsChanged, so unit
		// 18 is written.
		return super.syncUnitMask() | 0x40000L;
	}
	@Override
	public void writeSyncUnit(int unit, ByteBuf buf) {
		// readSyncUnit must read this exact order: input tank, output tank, compression, amount,
		// delay.
		if (unit == 18) {
			input.packetSerialize(buf);
			output.packetSerialize(buf);
			buf.writeInt(compression);
			buf.writeInt(amountToHeat);
			buf.writeInt(tickDelay);
		} else super.writeSyncUnit(unit, buf);
	}
	@Override
	public void readSyncUnit(int unit, ByteBuf buf) {
		if (unit == 18) {
			input.packetDeserialize(buf);
			output.packetDeserialize(buf);
			compression = buf.readInt();
			amountToHeat = buf.readInt();
			tickDelay = buf.readInt();
		} else super.readSyncUnit(unit, buf);
	}
	public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
		return new DfcExchangerMenu(id, inventory, this);
	}
	@Override
	public Map<String, DataValue> getQueryData() {
		// Reports both tank fills, or an empty map while the feature is disabled.
		return DfcRuntimeData.enabled() ? Map.of(
				"input",new DataValueFloat(input.getFill()),
				"output",new DataValueFloat(output.getFill())
				) : Map.of();
	}
	public static final int CAPACITY = 2_560_000;
}
