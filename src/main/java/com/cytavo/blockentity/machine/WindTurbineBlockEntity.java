/*
 * Each server tick the turbine may start a wind obstruction query, polls it until it settles, and
 * then derives this tick's generation from wind power, the dimension multiplier, lubricant fill
 * and the obstructed flag. That generation replaces the stored power, which goes first to a direct
 * receiver below the turbine and otherwise to a foreign energy store there. Lubricant drains while
 * output stays above 10. On the client the blade angles advance and are packed into one long.
 * generated, obstructed and the lubricant tank all travel in sync unit 0.
 */
package com.cytavo.blockentity.machine;

import com.hbm.api.energymk2.EnergyCaps;
import com.hbm.api.energymk2.EnergyConversion;
import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.energymk2.PowerNetwork;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.capability.MachineCaps;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.packet.SyncBindings;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.platform.BlockLookupCache;
import com.hbm.platform.Caps;
import com.hbm.platform.FabricTrEnergyBridge;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.saveddata.CursedWindData;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

import team.reborn.energy.api.EnergyStorage;

/**
 * Medium wind turbine. Generates power from the server's wind unless its wind is obstructed, uses up lubricant
 * while running, and feeds the block below it.
 */
public final class WindTurbineBlockEntity extends MachineBlockEntity implements EnergyHandler, SyncUnitSchema {
	/**
	 * Changed only through its sync setter, so every change marks the sync unit.
	 */
	public long generated;
	public boolean obstructed;
	public final FluidTankNTM lube = new FluidTankNTM(NTMFluids.LUBRICANT, WindTurbineMath.LUBE_CAPACITY);
	private float bladeAngle;
	private float bladeAnglePrev;
	/// Previous blade angle in the low 32 bits, current one in the high 32 bits.
	public volatile long bladeAngles;
	private long power;

	/**
	 * Stays true until the first query result arrives; it forces a query on the first tick and
	 * holds generation at 0 until then.
	 */
	private boolean firstTick = true;
	/**
	 * Counts ticks with output above 10; starting from 0 it reaches 61 on the 61st such tick,
	 * which uses one unit of lubricant and resets it.
	 */
	private int lubeTimer;
	/**
	 * At most one query is in flight; it holds chunk claims until it finishes or cancelQuery
	 * closes it.
	 */
	private @Nullable WindObstructionQuery query;
	private @Nullable BlockLookupCache<EnergyHandler> receiver;
	private @Nullable BlockLookupCache<EnergyStorage> foreignOutput;
	/// Remainders of HE/FE conversion carried between transfers.
	private final EnergyConversion.Carry foreignCarry = new EnergyConversion.Carry();
	/// Reused single-target list for direct provision.
	private final ArrayList<EnergyHandler> flush = new ArrayList<>(1);

	static {
		// Registers lube with the same arguments (3, 1L) that the setters pass to
		// syncUnitsChanged.
		SyncBindings.field(WindTurbineBlockEntity.class, "lube", 3, 1L);
	}

	public WindTurbineBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.WIND_TURBINE_MEDIUM.get(), pos, state, 0);
		lube.bindOwner(this);
	}

	public void tickServer() {
		var serverWorld = (ServerLevel) this.level;
		if (this.query == null) {
			// With no query pending, a new one starts on roughly 1 tick in 100.
			if (serverWorld.getRandom().nextInt(100) == 0 || firstTick) query = new WindObstructionQuery(serverWorld, worldPosition, CursedWindData.get(serverWorld.getServer()).angle);
		}
		if (query != null) {
			var result = query.poll();
			// A PENDING query is kept and polled again next tick.
			if (result != WindObstructionQuery.Result.PENDING) {
				var obst = result == WindObstructionQuery.Result.OBSTRUCTED;
				if (obst != obstructed) {
					hbm$syncSet$WindTurbineBlockEntity$obstructed(obst);
					markChanged();
				}
				// A finished query closes itself, so the field only needs clearing.
				firstTick = false;
				query = null;
			}
		}
		// nothing is generated until the first obstruction check has finished
		hbm$syncSet$WindTurbineBlockEntity$generated(firstTick ? 0
				: WindTurbineMath.generation(CursedWindData.get(serverWorld.getServer()).power,
				CursedWind.multiplier(serverWorld),
				lube.getFill(),
				obstructed));
		// power is overwritten with this tick's output rather than added to it.
		power = generated;
		if (generated > 10) {
			if (++lubeTimer > 60) {
				lubeTimer = 0;
				lube.setFill(Math.max(0,lube.getFill()-1));
			}
			markChanged();
		}
		// The receiver cache is built once, for the block below, as seen from its upper face.
		if (this.receiver == null)
			this.receiver = Caps.createCache(EnergyCaps.RECEIVER, serverWorld, this.worldPosition.below(), Direction.UP);
		if (power > 0) {
			var child = this.receiver.find();
			// The single-entry list is reused; the finally block empties it even if provision
			// throws.
			if (child != null && child != this && child.canReceiveDirectly()) {
				flush.add(child);
				try { PowerNetwork.provideDirect(this, flush); } finally { flush.clear(); }
			} else if (child == null) provideForeign(serverWorld);
		}
		networkPackNTTracking();
	}

	/// Pushes power into a foreign energy storage below the turbine.
	private void provideForeign(ServerLevel serverWorld) {
		var target = this.worldPosition.below();
		BlockEntity be = ChunkUtil.blockEntityIfLoaded(serverWorld, target);
		BlockState state = ChunkUtil.blockStateIfLoaded(serverWorld, target);
		// A null state means the chunk below is not loaded, so nothing is pushed.
		if (state == null) return;
		if (be == null && MultiblockSurface.isFoldedCell(state))
			be = MultiblockSurface.resolveOwner(serverWorld, target, state, null);
		// Block entities whose declared domain mask has bit 1 set are skipped.
		if (be != null && (MachineCaps.declaredDomains(be) & 1) != 0) return;
		if (this.foreignOutput == null)
			this.foreignOutput = Caps.createEnergyStoreCache(serverWorld, target, Direction.UP);
		var output = this.foreignOutput.find();
		if (output == null) return;
		// The amount is limited both by stored power and by what the store can still take,
		// converted to HE.
		var ts = Math.min(power, EnergyConversion.heFromFe(Caps.insertable(output)));
		if (ts <= 0) return;
		long offered = foreignCarry.feFromHe(ts);
		var accepted = offered > 0 ? FabricTrEnergyBridge.transfer(output, offered, 1L, false, true) : 0;
		// what the store did not accept is refunded
		long pulled = accepted < offered ? foreignCarry.refundFe(offered - accepted, ts) : 0;
		usePower(ts - pulled);
	}

	@Override
	public void tickClient() {
		bladeAnglePrev = bladeAngle;
		bladeAngle += WindTurbineMath.bladeStep(generated);
		// Both angles shift together, so prev 355 and current 365 become -5 and 5, keeping
		// interpolation between them smooth.
		if (bladeAngle >= 360) {
			bladeAngle -= 360;
			bladeAnglePrev -= 360;
		}
		// Masking the low half stops a negative previous angle from sign-extending into the high
		// half.
		bladeAngles = ((long) Float.floatToRawIntBits(bladeAnglePrev) & 0xFFFFFFFFL) | ((long) Float.floatToRawIntBits(bladeAngle) << 32);
	}

	public void cancelQuery() {
		if (query != null) {
			query.close();
			query = null;
		}
	}

	@Override
	public long getPower() {
		return this.power;
	}
	@Override
	public void setPower(long power) {
		// Stored power stays within 0 to 100000.
		this.power = Math.clamp(power, 0, getMaxPower());
	}
	@Override
	public long getMaxPower() {
		return 100_000;
	}

	//region save
	@Override
	protected void loadAdditional(ValueInput view) {
		super.loadAdditional(view);
		// Uses the setter so the loaded value is also marked for sync.
		hbm$syncSet$WindTurbineBlockEntity$obstructed(view.getBooleanOr("obstructed", false));
		lubeTimer = view.getIntOr("lubeTimer", 0);
		foreignCarry.restore(view.getLongOr("heToFe", 0L), view.getLongOr("feToHe", 0L));
		// Without a saved lube child the tank keeps its current contents.
		if (view.child("lube").isPresent()) lube.deserialize(view.child("lube").get());
	}
	@Override
	protected void saveAdditional(ValueOutput view) {
		super.saveAdditional(view);
		view.putBoolean("obstructed", obstructed);
		view.putInt("lubeTimer", lubeTimer);
		view.putLong("heToFe", foreignCarry.heToFeRemainder());
		view.putLong("feToHe", foreignCarry.feToHeRemainder());
		lube.serialize(view.child("lube"));
	}
	//endregion
	//region sync

	@Override
	public long syncUnitMask() {
		return super.syncUnitMask() | 1L;
	}
	@Override
	public void writeSyncUnit(int unit, ByteBuf output) {
		// Units other than 0 belong to the superclass.
		if (unit != 0) {
			super.writeSyncUnit(unit, output);
			return;
		}
		// Written as a long, a boolean and then the tank; readSyncUnit reads them in exactly this
		// order.
		output.writeLong(generated).writeBoolean(obstructed);
		lube.packetSerialize(output);
	}
	@Override
	public void readSyncUnit(int unit, ByteBuf input) {
		if (unit != 0) {
			super.readSyncUnit(unit, input);
			return;
		}
		hbm$syncSet$WindTurbineBlockEntity$generated(input.readLong());
		hbm$syncSet$WindTurbineBlockEntity$obstructed(input.readBoolean());
		lube.packetDeserialize(input);
	}

	public final void hbm$syncSet$WindTurbineBlockEntity$generated(long next) {
		if (generated != next) {
			generated = next;
			syncUnitsChanged(3, 1L);
		}
	}

	public final void hbm$syncSet$WindTurbineBlockEntity$obstructed(boolean next) {
		if (obstructed != next) {
			obstructed = next;
			syncUnitsChanged(3, 1L);
		}
	}
	//endregion
}
