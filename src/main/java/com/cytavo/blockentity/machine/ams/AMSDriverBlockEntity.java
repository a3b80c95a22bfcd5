/*
 * Server-side block entity for an AMS driver that works as an emitter or a limiter. A constructor
 * flag picks which one and sets the block entity type, tank size, power cap and coolant use. Each
 * server tick it loads coolant from slots 0 and 1, works out efficiency, power drain and heat
 * through AMSPhysics, and locks for good once heat passes 2500. While locked it zeroes its output
 * and emits smoke. Its base sits at a fixed offset: nine blocks below an emitter, or six blocks
 * along a limiter's clockwise facing. That offset is worked out again whenever the facing changes.
 * stateChanged flags sync mask 0b01 and fluidChanged flags 0b10, which match sync unit 0 (the
 * scalar fields) and unit 1 (the tank) written below.
 */
package com.cytavo.blockentity.machine.ams;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.energymk2.ItemEnergyTransfer;
import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.blockentity.GraphResident;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.capability.ContractLink;
import com.hbm.explosion.BlastSmoke;
import com.hbm.inventory.container.SyncedData;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.platform.Platform;
import com.hbm.sound.ModSounds;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.ams.AMSBlock;
import com.cytavo.capability.OwnedFluidHost;
import com.cytavo.capability.OwnedFluidPort;
import com.cytavo.inventory.container.AMSDriverMenu;
import com.cytavo.items.CursedItems;
import com.cytavo.sound.CursedSounds;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** One AMS limiter or emitter, holding coolant and power. */
public final class AMSDriverBlockEntity extends MachineBlockEntity
		implements EnergyHandler, FluidTankHandler, OwnedFluidHost, MenuProvider, SyncUnitSchema, GraphResident {
	/**
	 * Every face sees all four slots: 0 and 1 are coolant input and output, 2 holds the focus and
	 * 3 is the battery drained in tickServer.
	 */
	private static final int[] SLOTS = {0, 1, 2, 3};
	static { SyncedData.fields(AMSDriverBlockEntity.class, "efficiency", "heat", "locked", "mode", "power", "warning"); }

	/**
	 * Fixed at construction; besides the type it picks capacity 16000 or 8000, max power
	 * 100,000,000 or 10,000,000, and per-tick coolant use of 15 or 5.
	 */
	public final boolean emitter;
	public long power;
	public int efficiency;
	public int heat;
	public int warning;
	public int mode;
	public boolean locked;
	public final FluidTankNTM tank;
	private final FluidTankNTM[] tanks;
	private final OwnedFluidPort fluids;
	/**
	 * Cached link to the base, resolved through AMSLinks.baseAt; refreshed in updateTarget and
	 * refreshLinks and released in setRemoved.
	 */
	private final ContractLink<AMSBaseBlockEntity> base = new ContractLink<>(AMSLinks::baseAt);
	/**
	 * basePosition and linkFacing cache the offset for the facing it was computed from, so
	 * updateTarget can spot a rotation.
	 */
	private BlockPos basePosition;
	private Direction linkFacing;

	public AMSDriverBlockEntity(boolean emitter, BlockPos position, BlockState state) {
		super(emitter ? CursedBlockEntities.AMS_EMITTER.get() : CursedBlockEntities.AMS_LIMITER.get(), position, state, 4);
		this.emitter = emitter;
		this.tank = new FluidTankNTM(NTMFluids.COOLANT, emitter ? 16_000 : 8_000);
		this.tanks = new FluidTankNTM[]{tank};
		this.fluids = OwnedFluidPort.owned(this, tanks, new int[]{0}, new int[0], this::fluidChanged);
		tank.bindOwner(this);
		this.linkFacing = state.getValue(AMSBlock.FACING);
		// Example: an emitter at y=70 links to y=61; a limiter facing north turns clockwise to
		// east and links six blocks east.
		this.basePosition = emitter ? position.below(9) : position.relative(linkFacing.getClockWise(), 6);
	}

	private void stateChanged() {
		markChanged();
		syncUnitsChanged(-1, 0b01);
	}

	private void fluidChanged() {
		markChanged();
		syncUnitsChanged(-1, 0b10);
	}

	@Override public long getPower() { return power; }
	@Override public long getMaxPower() { return emitter ? 100_000_000L : 10_000_000L; }
	@Override public void setPower(long value) {
		// Clamped into 0..max, and the change is flagged only when the stored value actually
		// differs, so repeated equal sets cause no sync.
		value = Math.clamp(value, 0, getMaxPower());
		if (value != power) { power = value; stateChanged(); }
	}

	public int tankCount() { return tanks.length; }
	public FluidTankNTM tank(int index) { return tanks[index]; }
	public FluidTankNTM[] getReceivingTanks() { return tanks; }
	// Marks the tank changed whenever any fluid was accepted.
	@Override public long transferFluid(Fluid fluid, DataComponentPatch components,
			int pressure, long amount) {
		// The super call returns the amount refused, so any value other than the full amount means
		// some fluid went in.
		long refused = FluidTankHandler.super.transferFluid(fluid, components, pressure, amount);
		if (refused != amount) fluidChanged();
		return refused;
	}
	@Override public OwnedFluidPort ownedFluidAccess(BlockPos cell, @Nullable Direction side) { return fluids; }

	/** The beam runs along the facing turned clockwise. */
	public Direction beamDirection() { return getBlockState().getValue(AMSBlock.FACING).getClockWise(); }

	/**
	 * Recomputes the base position and refreshes the link only when the block state's facing
	 * differs from the cached one; each base lookup calls this first.
	 */
	private void updateTarget() {
		Direction facing = getBlockState().getValue(AMSBlock.FACING);
		if (facing != linkFacing) {
			linkFacing = facing;
			basePosition = emitter ? worldPosition.below(9) : worldPosition.relative(facing.getClockWise(), 6);
			base.refresh(level, basePosition);
		}
	}

	public BlockPos linkedBasePosition() { updateTarget(); return basePosition; }
	public @Nullable AMSBaseBlockEntity linkedBase() { updateTarget(); return base.get(level, basePosition); }

	/**
	 * Refreshes the link even when the facing has not changed, then updates the block's visuals
	 * from the lock flag and the base's fuel pair; the cast means this runs only on a ServerLevel.
	 */
	void refreshLinks() {
		updateTarget();
		base.refresh(level, basePosition);
		var target = linkedBase();
		AMSBlock.visualState((ServerLevel)level, worldPosition, locked, target != null && AMSLinks.balefirePair(target));
	}
	/**
	 * Refreshes first, then registers this position in the owner set so that AMSLinks.changed also
	 * relinks neighbours at the fixed offsets.
	 */
	@Override public void onGraphLoad(ServerLevel server) { refreshLinks(); AMSLinks.attach(server, worldPosition); }
	public void onGraphDetach(ServerLevel server) { AMSLinks.detach(server, worldPosition); }

	/** Emitters need a muzzle; limiters take a limiter or booster focus. */
	public boolean validFocus() {
		Item item = getItem(2).getItem();
		return emitter ? item == CursedItems.AMS_MUZZLE.get()
				: item == CursedItems.AMS_FOCUS_LIMITER.get() || item == CursedItems.AMS_FOCUS_BOOSTER.get();
	}

	public void tickServer() {
		networkPackNTTracking();
		ServerLevel server = (ServerLevel)level;
		// Snapshots every synced field so that at most one stateChanged fires per tick, and only
		// if something differs at the end.
		var oldPower = power;
		var oldHeat = heat;
		var oldEfficiency = efficiency;
		var oldWarning = warning;
		var oldMode = mode;
		var oldLocked = locked;
		if (locked) {
			// A locked driver stays dead: it forces zero power, efficiency and mode with warning 3
			// each tick, and skips coolant and battery handling.
			efficiency = 0; power = 0; warning = 3; mode = 0; AMSFailures.driverSmoke(server, this);
		} else {
			// Loads coolant from slot 0 into the tank with slot 1 as output; fuel is false and
			// base is false, so oil is refused.
			if (AMSFluidInput.service(tank, null, inventory, 0, 1, false, false)) fluidChanged();
			boolean focus = validFocus();
			efficiency = focus ? AMSPhysics.driverEfficiency(power, heat, getMaxPower()) : 0;
			// Warning 1 marks an unpowered driver; the checks below may raise it to 2.
			warning = power > 0 ? 0 : 1;
			if (focus && power > 0) power -= AMSPhysics.driverConsumption(power);
			var type = tank.getTankType();
			boolean cryogel = type == NTMFluids.CRYOGEL;
			boolean coolant = type == NTMFluids.COOLANT;
			boolean water = type == NTMFluids.WATER;
			// Example: an emitter on water needs 15 × 3 = 45 mB per tick, while a limiter on
			// coolant needs 5.
			int required = (emitter ? 15 : 5) * (water ? 3 : 1);
			boolean enough = (cryogel || coolant || water) && tank.getFill() >= required;
			// Coolant is drawn only while there is heat to remove; with heat at 0 the tank is left
			// alone.
			if (enough && heat > 0) {
				tank.setFill(tank.getFill() - required);
				fluidChanged();
			}
			// Cryogel uses 1250 and 10, coolant 625 and 5, and any other fluid falls through to
			// 2125 and 2; a fluid that is not water gets those water values but with enough false.
			heat = AMSPhysics.driverHeat(heat, efficiency, cryogel ? 1250 : coolant ? 625 : 2125,
					cryogel ? 10 : coolant ? 5 : 2, enough);
			// Emitters always report mode 0; a limiter reports 1 for a limiter focus, 2 for a
			// booster and 0 without a valid focus.
			mode = !emitter && focus ? (getItem(2).getItem() == CursedItems.AMS_FOCUS_LIMITER.get() ? 1 : 2) : 0;
			// Warning 2 overrides 0 or 1 when the focus is missing, the coolant is wrong, the fill
			// is 5 or less, or heat is above 2250.
			if (!focus || (!cryogel && !coolant && !water) || tank.getFill() <= 5 || heat > 2250) warning = 2;
			if (heat > 2500) {
				// Heat is capped at 2500 before locking, which keeps the saved value within what
				// loadAdditional accepts.
				heat = 2500; locked = true; efficiency = 0; mode = 0; warning = 3; destroyed(server);
			} else power += ItemEnergyTransfer.extract(this, 3, getMaxPower() - power, false);
		}
		if (oldLocked != locked) {
			// Block visuals are updated only on the tick the lock flag flips.
			var target = linkedBase();
			AMSBlock.visualState(server, worldPosition, locked, target != null && AMSLinks.balefirePair(target));
		}
		if (oldPower != power || oldHeat != heat || oldEfficiency != efficiency || oldWarning != warning
				|| oldMode != mode || oldLocked != locked)
			stateChanged();
	}

	private void destroyed(ServerLevel server) {
		double x = worldPosition.getX() + 0.5;
		double y = worldPosition.getY();
		double z = worldPosition.getZ() + 0.5;
		if (emitter) {
			// An emitter blows five flame rings of radius 36, with strength falling from 3 to 1; a
			// limiter gets one shock and one ring of radius 24.
			for (double strength : new double[]{3, 2.5, 2, 1.5, 1})
				BlastSmoke.flameRing(server, x, y, z, 36, strength);
		} else {
			BlastSmoke.shock(server, x, y, z, 24, 3);
			BlastSmoke.flameRing(server, x, y, z, 24, 3);
		}
		server.playSound(null, x, y, z, ModSounds.OLD_EXPLOSION.get(), SoundSource.BLOCKS, 10, 1);
		server.playSound(null, worldPosition.getX(), y, worldPosition.getZ(),
				CursedSounds.MACHINE_DESTROYED.get(), SoundSource.BLOCKS, 10, 1);
	}

	public int[] getSlotsForFace(Direction side) { return SLOTS; }
	/**
	 * Accepts any of the four slots, as long as the platform check allows the stack inside
	 * container items.
	 */
	@Override public boolean canPlaceItem(int slot, ItemStack stack) { return slot >= 0 && slot < 4 && Platform.canFitInsideContainerItems(stack); }
	public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return true; }
	/**
	 * 128 is a squared distance, so players within about 11.3 blocks of the block centre keep the
	 * menu open.
	 */
	@Override public boolean stillValid(Player player) { return player.position().distanceToSqr(Vec3.atCenterOf(worldPosition)) <= 128; }
	protected boolean syncName() { return true; }
	public Component getDisplayName() { return getName(); }
	public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return new AMSDriverMenu(id, inventory, this); }
	/**
	 * Releases the cached base link once the entity is removed.
	 */
	@Override public void setRemoved() { super.setRemoved(); base.release(); }

	@Override
	protected void saveAdditional(ValueOutput out) { super.saveAdditional(out); out.putLong("power", power); out.putInt("heat", heat); out.putBoolean("locked", locked); tank.serialize(out.child("coolant")); base.save(out, "linked"); }
	@Override
	protected void loadAdditional(ValueInput in) { super.loadAdditional(in); power = in.getLongOr("power", 0); heat = in.getIntOr("heat", 0); locked = in.getBooleanOr("locked", false); in.child("coolant").ifPresent(tank::deserialize); base.load(in, "linked"); if (power < 0 || power > getMaxPower() || heat < 0 || heat > 2500) throw new IllegalArgumentException("Invalid saved AMS driver"); }

	/**
	 * Adds sync units 0 and 1 to the parent's mask.
	 */
	@Override public long syncUnitMask() { return super.syncUnitMask() | 0b11; }
	@Override
	public void writeSyncUnit(int unit, ByteBuf out) {
		switch (unit) {
			// The field order here must match readSyncUnit exactly, because the buffer carries no
			// field names.
			case 0 -> { out.writeLong(power); out.writeInt(heat); out.writeInt(efficiency); out.writeInt(warning); out.writeInt(mode); out.writeBoolean(locked); }
			case 1 -> tank.packetSerialize(out);
			default -> super.writeSyncUnit(unit, out);
		}
	}
	@Override
	public void readSyncUnit(int unit, ByteBuf in) {
		switch (unit) {
			case 0 -> { power = in.readLong(); heat = in.readInt(); efficiency = in.readInt(); warning = in.readInt(); mode = in.readInt(); locked = in.readBoolean(); }
			case 1 -> tank.packetDeserialize(in);
			default -> super.readSyncUnit(unit, in);
		}
	}
}
