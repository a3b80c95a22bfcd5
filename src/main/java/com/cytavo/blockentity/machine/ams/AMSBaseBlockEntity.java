/*
 * Runs the server side of an antimatter-style reactor base: each tick it pulls coolant and fuel
 * through its item slots, reads five linked driver block entities to derive a containment field,
 * boost count and emitter efficiency, and, when catalysts, core and three resonator chips are
 * present, burns deuterium and tritium into power and heat. Power goes out to up to five
 * neighbouring receivers, and two coolant tanks pull heat back down. Crossing the heat limit, or
 * reacting with no field, calls fail, which sets the retired flag that stops later ticks and
 * zeroes reported power. Changed state is pushed to clients through two sync units and saved to
 * disk.
 */
package com.cytavo.blockentity.machine.ams;

import com.hbm.api.energymk2.EnergyCaps;
import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.energymk2.PowerNetwork;
import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.blockentity.GraphResident;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.capability.ContractLink;
import com.hbm.handler.ArmorUtil;
import com.hbm.inventory.container.SyncedData;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.items.ModItems;
import com.hbm.items.SatelliteFrequencyProvider;
import com.hbm.items.machine.CatalystItem;
import com.hbm.items.special.AMSCoreItem;
import com.hbm.lib.ModDamageTypes;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.platform.BlockLookupCache;
import com.hbm.platform.Caps;
import com.hbm.platform.Platform;
import com.hbm.saveddata.SatelliteSavedData;
import com.hbm.saveddata.satellites.SatelliteResonator;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.dfc.DfcAiming;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.capability.OwnedFluidHost;
import com.cytavo.capability.OwnedFluidPort;
import com.cytavo.inventory.container.AMSBaseMenu;
import com.cytavo.items.machine.DfcCatalyst;
import com.cytavo.items.machine.DfcCoreItem;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Base machine. Server state advances here; linked driver BEs may be loaded or unloaded independently of it. */
public final class AMSBaseBlockEntity extends MachineBlockEntity implements EnergyHandler, FluidTankHandler, OwnedFluidHost,
		MenuProvider, SyncUnitSchema, GraphResident {
	/**
	 * Every face exposes all sixteen slots: 0–7 are fluid in/out pairs, 8–11 catalysts, 12 the
	 * core and 13–15 satellite chips.
	 */
	private static final int[] SLOTS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
	public long power;
	public int heat;
	public int field;
	public int efficiency;
	public int warning;
	public int mode;
	public int color = -1;
	public boolean locked;
	public boolean resonators;
	/** Coolant, cryogel, deuterium, tritium. */
	public final FluidTankNTM[] tanks = {
			new FluidTankNTM(NTMFluids.COOLANT, 8_000), new FluidTankNTM(NTMFluids.CRYOGEL, 8_000),
			new FluidTankNTM(NTMFluids.DEUTERIUM, 8_000), new FluidTankNTM(NTMFluids.TRITIUM, 8_000) };
	/**
	 * All four tanks are offered through the owned port; the port's callback runs fluidChanged, so
	 * outside fills mark the base dirty too.
	 */
	private final OwnedFluidPort fluids = OwnedFluidPort.owned(this, tanks, new int[] { 0, 1, 2, 3 }, new int[0], this::fluidChanged);
	private final ContractLink<AMSDriverBlockEntity> east = new ContractLink<>(AMSBaseBlockEntity::driverAt);
	private final ContractLink<AMSDriverBlockEntity> west = new ContractLink<>(AMSBaseBlockEntity::driverAt);
	private final ContractLink<AMSDriverBlockEntity> south = new ContractLink<>(AMSBaseBlockEntity::driverAt);
	private final ContractLink<AMSDriverBlockEntity> north = new ContractLink<>(AMSBaseBlockEntity::driverAt);
	private final ContractLink<AMSDriverBlockEntity> emitter = new ContractLink<>(AMSBaseBlockEntity::driverAt);
	/**
	 * Fixed at construction: the four stabilizer drivers sit six blocks out on each horizontal
	 * axis and the emitter nine blocks up.
	 */
	private final BlockPos eastPosition;
	private final BlockPos westPosition;
	private final BlockPos southPosition;
	private final BlockPos northPosition;
	private final BlockPos emitterPosition;
	/**
	 * Built lazily on the first tick that has power to give: index 0 is the block below, 1–4 the
	 * horizontal neighbours two blocks out.
	 */
	private final BlockLookupCache<EnergyHandler>[] outputs = new BlockLookupCache[5];
	/**
	 * Reused scratch list of distinct receivers for one provideDirect call; it is cleared after
	 * every use.
	 */
	private final ArrayList<EnergyHandler> flush = new ArrayList<>(5);
	/**
	 * Set once by fail; after that the base no longer ticks, reports zero power and stops
	 * notifying AMSLinks of fuel changes.
	 */
	private boolean retired;

	public AMSBaseBlockEntity(BlockPos position, BlockState state) {
		super(CursedBlockEntities.AMS_BASE.get(), position, state, 16);
		eastPosition = position.offset(6, 0, 0);
		westPosition = position.offset(-6, 0, 0);
		southPosition = position.offset(0, 0, 6);
		northPosition = position.offset(0, 0, -6);
		emitterPosition = position.above(9);
		for (FluidTankNTM tank : tanks) tank.bindOwner(this);
	}
	/**
	 * Only returns a driver when its chunk is loaded, so an unloaded driver resolves to null and
	 * counts as absent.
	 */
	private static @Nullable AMSDriverBlockEntity driverAt(Level level, BlockPos position) {
		return ChunkUtil.blockEntityIfLoaded(level, position) instanceof AMSDriverBlockEntity driver ? driver : null;
	}

	/** Re-resolve the five driver links. */
	void refreshLinks() {
		// Each link is refreshed against its fixed offset, then AMSLinks is told fuel may have
		// changed so it can re-read the base.
		east.refresh(level, eastPosition);
		west.refresh(level, westPosition);
		south.refresh(level, southPosition);
		north.refresh(level, northPosition);
		emitter.refresh(level, emitterPosition);
		AMSLinks.fuelChanged(this);
	}

	@Override
	public void onGraphLoad(ServerLevel server) {
		// Links are resolved before the base attaches itself to AMSLinks.
		refreshLinks();
		AMSLinks.attach(server, worldPosition);
	}
	public void onGraphDetach(ServerLevel server) {
		AMSLinks.detach(server, worldPosition);
	}

	/**
	 * Marks the save dirty and flags sync bit 1L, used for the scalar machine state.
	 */
	private void stateChanged() {
		markChanged();
		syncUnitsChanged(-1, 1L);
	}
	/**
	 * Same as stateChanged but flags bit 2L, used for the tanks, and also tells AMSLinks while the
	 * base is live on a server.
	 */
	private void fluidChanged() {
		markChanged();
		syncUnitsChanged(-1, 2L);
		if (level instanceof ServerLevel && !retired) AMSLinks.fuelChanged(this);
	}

	public int tankCount() {
		return tanks.length;
	}
	public FluidTankNTM tank(int index) {
		return tanks[index];
	}
	public FluidTankNTM[] getReceivingTanks() {
		return tanks;
	}
	@Override
	public long transferFluid(Fluid fluid, DataComponentPatch components, int pressure, long amount) {
		// The super call returns the refused amount; any value below amount means something was
		// accepted, so the tanks are flagged as changed.
		long refused = FluidTankHandler.super.transferFluid(fluid, components, pressure, amount);
		if (refused != amount) fluidChanged();
		return refused;
	}
	@Override
	public OwnedFluidPort ownedFluidAccess(BlockPos cell, @Nullable Direction side) {
		return fluids;
	}
	@Override
	public long getPower() {
		return retired ? 0 : power;
	}
	@Override
	public long getMaxPower() {
		return 1_000_000_000_000_000L;
	}
	@Override
	public long getReceiveRate() {
		return 0;
	}
	@Override
	public void setPower(long value) {
		// Clamps to 0..getMaxPower and only marks a change when the stored value actually differs.
		value = Math.clamp(value, 0L, getMaxPower());
		if (power != value) {
			power = value;
			stateChanged();
		}
	}
	/**
	 * A driver adds its efficiency to the field only if it is a non-emitter, unlocked, and its
	 * beam points back at the base; the east driver must aim WEST, for example.
	 */
	private static int stabilizer(@Nullable AMSDriverBlockEntity driver, Direction towardCore) {
		return driver != null && !driver.emitter && !driver.locked && driver.beamDirection() == towardCore ? driver.efficiency : 0;
	}
	private static boolean booster(@Nullable AMSDriverBlockEntity driver, Direction towardCore) {
		// Same test as stabilizer plus mode 2; each such driver counts as one booster.
		return driver != null && !driver.emitter && !driver.locked && driver.beamDirection() == towardCore && driver.mode == 2;
	}
	private boolean setup() {
		// Slots 8–11 must all hold catalysts and slot 12 a core; any empty or wrong slot fails the
		// check.
		for (int slot = 8; slot < 12; slot++) if (!(getItem(slot).getItem() instanceof CatalystItem)) return false;
		return getItem(12).getItem() instanceof AMSCoreItem;
	}
	private boolean hasResonators(ServerLevel server) {
		// Needs three satellite chips with pairwise distinct frequencies, each of which resolves
		// to a resonator satellite in the saved data for this base's x and z.
		for (int slot = 13; slot < 16; slot++) if (getItem(slot).getItem() != ModItems.SAT_CHIP.get()) return false;
		int first = SatelliteFrequencyProvider.frequency(getItem(13));
		int second = SatelliteFrequencyProvider.frequency(getItem(14));
		int third = SatelliteFrequencyProvider.frequency(getItem(15));
		if (first == second || first == third || second == third) return false;
		SatelliteSavedData satellites = SatelliteSavedData.at(server, worldPosition.getX(), worldPosition.getZ());
		return satellites.getSatFromFreq(first) instanceof SatelliteResonator
				&& satellites.getSatFromFreq(second) instanceof SatelliteResonator
				&& satellites.getSatFromFreq(third) instanceof SatelliteResonator;
	}

	public void tickServer() {
		if (retired) return;
		ServerLevel server = (ServerLevel) level;
		// Old values are snapshotted so stateChanged fires at most once per tick and only when a
		// synced field really moved.
		long oldPower = power;
		int oldHeat = heat;
		int oldField = field;
		int oldEfficiency = efficiency;
		int oldWarning = warning;
		int oldMode = mode;
		int oldColor = color;
		boolean oldResonators = resonators;
		// A locked base zeroes field, efficiency and power and shows warning 3, but keeps heat and
		// does no cooling.
		if (locked) {
			field = 0;
			efficiency = 0;
			power = 0;
			warning = 3;
			color = -1;
			mode = 0;
		} else {
			providePower(server);
			for (int index = 0; index < 4; index++) {
				// Tank i is paired with tank i^1 (0 with 1, 2 with 3) and served by slots 2i and
				// 2i+1, e.g. tank 3 uses slots 6 and 7; the flag is true for the two fuel tanks.
				if (AMSFluidInput.service(tanks[index], tanks[index ^ 1], inventory, index * 2, index * 2 + 1, index >= 2, true))
					fluidChanged();
			}
			AMSDriverBlockEntity eastDriver = east.get(server, eastPosition);
			AMSDriverBlockEntity westDriver = west.get(server, westPosition);
			AMSDriverBlockEntity southDriver = south.get(server, southPosition);
			AMSDriverBlockEntity northDriver = north.get(server, northPosition);
			AMSDriverBlockEntity driver = emitter.get(server, emitterPosition);
			field = AMSPhysics.field(stabilizer(eastDriver, Direction.WEST), stabilizer(westDriver, Direction.EAST),
					stabilizer(southDriver, Direction.NORTH), stabilizer(northDriver, Direction.SOUTH));
			int boosters = (booster(eastDriver, Direction.WEST) ? 1 : 0) + (booster(westDriver, Direction.EAST) ? 1 : 0)
					+ (booster(southDriver, Direction.NORTH) ? 1 : 0) + (booster(northDriver, Direction.SOUTH) ? 1 : 0);
			// Mode is 2 when any booster aims at the core, otherwise 1 when the field is positive,
			// otherwise 0.
			mode = boosters > 0 ? 2 : field > 0 ? 1 : 0;
			efficiency = driver != null && driver.emitter && !driver.locked ? driver.efficiency : 0;
			resonators = hasResonators(server);
			boolean complete = setup();
			color = -1;
			// The warning reports the first missing requirement: 3 no resonators, 2 incomplete
			// setup, 1 no emitter efficiency, 0 ready.
			warning = !resonators ? 3 : !complete ? 2 : efficiency <= 0 ? 1 : 0;
			if (complete && resonators && efficiency > 0) {
				// Colours are averaged in pairs, (8,9) and (10,11), and then the two results are
				// averaged.
				color = AMSPhysics.averageColor(AMSPhysics.averageColor(CatalystItem.getColor(getItem(8)), CatalystItem.getColor(getItem(9))),
						AMSPhysics.averageColor(CatalystItem.getColor(getItem(10)), CatalystItem.getColor(getItem(11))));
				float powerModifier = 1;
				float heatModifier = 1;
				float fuelModifier = 1;
				for (int slot = 8; slot < 12; slot++) {
					// These casts rely on setup having confirmed the item classes in slots 8–12.
					DfcCatalyst catalyst = (DfcCatalyst)getItem(slot).getItem();
					powerModifier *= catalyst.dfc$powerModifier();
					heatModifier *= catalyst.dfc$heatModifier();
					fuelModifier *= catalyst.dfc$fuelModifier();
				}
				DfcCoreItem core = (DfcCoreItem)getItem(12).getItem();
				// Worked example: core power 3 gives 6,000,000; with efficiency 50 that becomes
				// 300,000,000, and two boosters multiply it by 1.25² = 1.5625 to 468,750,000.
				long basePower = core.dfc$power() * 2_000_000L;
				int baseHeat = (int)(Math.sqrt(core.dfc$heatModifier()) * 220);
				int baseFuel = (int)(core.dfc$fuelModifier() * 6.6666665f);
				basePower *= efficiency;
				// The compound assignment converts the double product back to long, and to int for
				// heat on the next line.
				basePower *= Math.pow(1.25,boosters);
				baseHeat *= Math.pow(1.25,boosters);
				// A stronger field leaves a smaller factor (100 − field) on the heat.
				baseHeat *= 100 - field;
				int consumed = (int)(baseFuel * fuelModifier);
				int first = AMSFluidInput.fuelPower(tanks[2].getTankType());
				int second = AMSFluidInput.fuelPower(tanks[3].getTankType());
				if (consumed < 0) throw new IllegalArgumentException("Invalid AMS fuel consumption");
				// Both fuel tanks must hold fluids with positive fuel power and at least max(1,
				// consumed) each, so a consumption of zero still needs one unit present.
				if (first > 0 && second > 0 && tanks[2].getFill() >= Math.max(1, consumed)
						&& tanks[3].getFill() >= Math.max(1, consumed)) {
					// Reacting with no containment field burns the fuel and then fails the base at
					// once.
					if (field <= 0) {
						tanks[2].setFill(tanks[2].getFill() - consumed);
						tanks[3].setFill(tanks[3].getFill() - consumed);
						fluidChanged();
						fail(server);
						return;
					}
					long generated = AMSPhysics.generation(basePower, powerModifier, heat, first, second);
					// Heat is summed as a long and capped at Integer.MAX_VALUE before storing, so
					// a large reaction cannot wrap the int.
					long nextHeat = (long) heat + AMSPhysics.reactionHeat(baseHeat, heatModifier, field);
					tanks[2].setFill(tanks[2].getFill() - consumed);
					tanks[3].setFill(tanks[3].getFill() - consumed);
					fluidChanged();
					power = AMSPhysics.addPower(power, generated);
					heat = (int) Math.min(Integer.MAX_VALUE, nextHeat);
					radiation(server);
					// The limit of 5000 matches the range loadAdditional accepts.
					if (heat > 5000) { fail(server); return; }
				}
			}
			// Cooling needs at least 10 in each coolant tank and costs 10 from both per tick.
			if (heat > 0 && tanks[0].getFill() >= 10 && tanks[1].getFill() >= 10) {
				// The reduction is the product of both tanks' rates: coolant at heat 1000 gives 4
				// and cryogel gives 25, so heat drops by 100 to 900.
				heat = Math.max(0, heat - cooling(tanks[0]) * cooling(tanks[1]));
				for (int index = 0; index < 2; index++) tanks[index].setFill(tanks[index].getFill() - 10);
				fluidChanged();
			}
		}
		if (oldPower != power || oldHeat != heat || oldField != field || oldEfficiency != efficiency || oldWarning != warning
				|| oldMode != mode || oldColor != color || oldResonators != resonators) stateChanged();
		// Called every live tick, including while locked.
		networkPackNTTracking();
	}
	private int cooling(FluidTankNTM tank) {
		Fluid type = tank.getTankType();
		if (type == NTMFluids.WATER) return 5;
		if (type == NTMFluids.OIL) return 15;
		// Coolant scales with current heat, so it cools faster when hotter and gives 0 below 250.
		if (type == NTMFluids.COOLANT) return heat / 250;
		if (type == NTMFluids.CRYOGEL) return heat > 0 ? 25 : 5;
		return 0;
	}
	private void fail(ServerLevel server) {
		// The retired check makes repeated calls harmless; only the first detaches and runs the
		// failure handler.
		if (retired) return;
		retired = true;
		efficiency = 0;
		power = 0;
		AMSLinks.detach(server, worldPosition);
		AMSFailures.base(server, this);
	}
	private void providePower(ServerLevel server) {
		// Nothing is offered while the buffer is empty.
		if (power <= 0) return;
		if (outputs[0] == null) {
			outputs[0] = Caps.createCache(EnergyCaps.RECEIVER, server, worldPosition.below(), Direction.UP);
			int index = 1;
			for (Direction direction : Direction.Plane.HORIZONTAL)
				outputs[index++] = Caps.createCache(EnergyCaps.RECEIVER, server, worldPosition.relative(direction, 2), direction.getOpposite());
		}
		for (BlockLookupCache<EnergyHandler> cache : outputs) {
			EnergyHandler target = cache.find();
			// Skips missing receivers, the base itself and receivers that refuse direct delivery;
			// the identity check below keeps one block reached from two sides from being listed
			// twice.
			if (target == null || target == this || !target.canReceiveDirectly()) continue;
			boolean duplicate = false;
			for (EnergyHandler held : flush) if (held == target) { duplicate = true; break; }
			if (!duplicate) flush.add(target);
		}
		// The finally clears the scratch list even if delivery throws, so no stale receiver
		// carries into the next tick.
		try { PowerNetwork.provideDirect(this, flush); } finally { flush.clear(); }
	}
	private void radiation(ServerLevel server) {
		// The radiation origin is 6.5 blocks above the base centre and the first pass covers a
		// 20-block cube around it.
		double x = worldPosition.getX() + .5, y = worldPosition.getY() + 6.5, z = worldPosition.getZ() + .5;
		Vec3 origin = new Vec3(x, y, z);
		AABB bounds = new AABB(x - 10, y - 10, z - 10, x + 10, y + 10, z + 10);
		DamageSource damage = server.damageSources().source(ModDamageTypes.AMS);
		for (Entity entity : server.getEntities((Entity) null, bounds)) {
			if (entity instanceof Player player && ArmorUtil.checkForHazmat(player)) continue;
			Vec3 target = new Vec3(entity.getX(), entity.getY() + entity.getEyeHeight(), entity.getZ());
			BlockHitResult sight = DfcAiming.segment(server, origin, target, null, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE);
			// Damage applies only when the ray reaches the entity's eye point unobstructed;
			// players passing the hazmat check are skipped.
			if (sight.getType() == HitResult.Type.MISS && sight.getLocation().equals(target)) {
				entity.hurtServer(server, damage, 1_000);
				entity.igniteForSeconds(3);
			}
		}
		// The inner core zone scales with both fuel fills, at 0.6 of coreScale, and hits without
		// any sight check.
		double scale = AMSPhysics.coreScale(tanks[2].getFill(), tanks[3].getFill()) * .6;
		DamageSource core = server.damageSources().source(ModDamageTypes.AMS_CORE);
		for (Entity entity : server.getEntities((Entity) null, new AABB(x - scale, y - scale, z - scale, x + scale, y + scale, z + scale))) {
			if (entity instanceof Player player && ArmorUtil.checkForHaz2(player)) continue;
			entity.hurtServer(server, core, 10_000);
		}
	}
	public int[] getSlotsForFace(Direction side) {
		return SLOTS;
	}
	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		return slot >= 0 && slot < 16 && Platform.canFitInsideContainerItems(stack);
	}
	public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
		return true;
	}
	@Override
	public boolean stillValid(Player player) {
		// The squared-distance limit of 128 lets a player use the menu up to about 11.3 blocks
		// from the centre.
		return player.position().distanceToSqr(Vec3.atCenterOf(worldPosition)) <= 128;
	}
	protected boolean syncName() {
		return true;
	}
	public Component getDisplayName() {
		return getName();
	}
	public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
		return new AMSBaseMenu(id, inventory, this);
	}
	@Override
	public void setRemoved() {
		super.setRemoved();
		// Releases all five driver links when the block entity is removed.
		east.release();
		west.release();
		south.release();
		north.release();
		emitter.release();
	}
	@Override
	protected void saveAdditional(ValueOutput out) {
		super.saveAdditional(out);
		// Only power, heat, lock, tanks and links persist; field, efficiency, warning, mode,
		// colour and resonators are recomputed each tick.
		out.putLong("power", power);
		out.putInt("heat", heat);
		out.putBoolean("locked", locked);
		for (int index = 0; index < 4; index++) tanks[index].serialize(out.child("tank" + index));
		east.save(out, "east");
		west.save(out, "west");
		south.save(out, "south");
		north.save(out, "north");
		emitter.save(out, "emitter");
	}
	@Override
	protected void loadAdditional(ValueInput in) {
		super.loadAdditional(in);
		power = in.getLongOr("power", 0L);
		heat = in.getIntOr("heat", 0);
		locked = in.getBooleanOr("locked", false);
		for (int index = 0; index < 4; index++) in.child("tank" + index).ifPresent(tanks[index]::deserialize);
		east.load(in, "east");
		west.load(in, "west");
		south.load(in, "south");
		north.load(in, "north");
		emitter.load(in, "emitter");
		// Out-of-range saved power or heat aborts loading rather than starting the reactor from a
		// bad state.
		if (power < 0 || power > getMaxPower() || heat < 0 || heat > 5_000)
			throw new IllegalArgumentException("Invalid saved AMS base");
	}
	@Override
	public long syncUnitMask() {
		// Adds the two units written below, 0 for scalar state and 1 for the tanks, to the
		// parent's units.
		return super.syncUnitMask() | 3L;
	}
	@Override
	public void writeSyncUnit(int unit, ByteBuf out) {
		switch (unit) {
		case 0 -> {
			out.writeLong(power);
			out.writeInt(heat);
			out.writeInt(field);
			out.writeInt(efficiency);
			out.writeInt(warning);
			out.writeInt(mode);
			out.writeInt(color);
			out.writeBoolean(locked);
			out.writeBoolean(resonators);
		}
		case 1 -> { for (FluidTankNTM tank : tanks) tank.packetSerialize(out); }
		default -> super.writeSyncUnit(unit, out);
		}
	}
	@Override
	public void readSyncUnit(int unit, ByteBuf in) {
		switch (unit) {
		// Fields must be read in exactly the order writeSyncUnit writes them.
		case 0 -> {
			power = in.readLong();
			heat = in.readInt();
			field = in.readInt();
			efficiency = in.readInt();
			warning = in.readInt();
			mode = in.readInt();
			color = in.readInt();
			locked = in.readBoolean();
			resonators = in.readBoolean();
		}
		case 1 -> { for (FluidTankNTM tank : tanks) tank.packetDeserialize(in); }
		default -> super.readSyncUnit(unit, in);
		}
	}

	static { SyncedData.fields(AMSBaseBlockEntity.class, new String[] { "efficiency", "field", "heat", "mode", "power", "warning" }); }
}
