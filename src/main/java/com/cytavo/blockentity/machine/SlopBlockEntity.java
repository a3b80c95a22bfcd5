/*
 * Runs the reactor from cached structure data. refreshStructure copies formed, readable and the
 * sources bitmask from a SlopShape scan, and fuel is the number of set bits. Bit (height - 1) * 9
 * + cell stands for that cell of that layer. refuel sets one bit per ingot, and consumeLayer
 * clears a whole layer. SlopAssembly is told when the core joins the graph, leaves it or is
 * removed. Each server tick refuels, cools, consumes and then provides power, in that order, and
 * every state change is synced to clients as unit 0.
 */
package com.cytavo.blockentity.machine;

import com.hbm.api.energymk2.EnergyCaps;
import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.energymk2.PowerNetwork;
import com.hbm.blockentity.GraphResident;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.machine.HorizontalMachineBlock;
import com.hbm.inventory.container.SyncedData;
import com.hbm.inventory.material.Materials;
import com.hbm.items.ModItems;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.platform.BlockLookupCache;
import com.hbm.platform.Caps;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.entity.effect.Annihilation;
import com.cytavo.inventory.container.SlopMenu;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Controller of the slop reactor, a 5x5x5 tank of toxic slop behind it ({@link SlopShape}). Uranium
 * ingots in slot 0 are dissolved into new slop sources, filling the tank layer by layer from the
 * bottom; snowballs in slot 1 cool it. While on, the top layer of slop is used up over a budget of
 * ticks that grows with the sources in it ({@link SlopFuel#budget}), giving power that leaves through
 * the bottom and the front. Running uncooled damages the reactor; at full damage the whole tank is
 * annihilated.
 */
public final class SlopBlockEntity extends MachineBlockEntity implements EnergyHandler, MenuProvider, SyncUnitSchema, GraphResident {
	private static final int[] SLOTS = {0, 1};
	/**
	 * Cooling ticks one snowball gives.
	 */
	private static final int SNOWBALL_COOLING = 20;
	static { SyncedData.fields(SlopBlockEntity.class, "dynaMaxPartialConsumption", "damage", "fuel", "on", "partialConsumption", "power"); }

	/**
	 * The public fields from power to dynaMaxPartialConsumption are named as strings in the
	 * SyncedData call above, so keep those strings in step when renaming a field.
	 */
	public long power;
	public int fuel;
	public int damage;
	public int partialConsumption;
	public int dynaMaxPartialConsumption;
	public boolean on;
	/**
	 * Ticks of cooling left. Each running tick spends one, and damage rises only when none is
	 * left.
	 */
	private int cooling;
	/**
	 * Fuel sources as SlopFuel packs them, from the last structure scan.
	 */
	private int sources;
	private boolean formed;
	/**
	 * False while part of the structure lies in an unreadable chunk; the reactor then holds still.
	 */
	private boolean readable;
	/**
	 * The facing SlopAssembly indexed this core under, null while not indexed.
	 */
	@Nullable Direction indexedFacing;
	/**
	 * Scratch list of receivers for one provide call, emptied after each call; it has room for the
	 * two outputs.
	 */
	private final ArrayList<EnergyHandler> flush = new ArrayList<>(2);
	/**
	 * Lookups for the receivers below and in front, made on first use.
	 */
	private @Nullable BlockLookupCache<EnergyHandler> below;
	private @Nullable BlockLookupCache<EnergyHandler> front;
	/**
	 * The facing the front cache was made for, so a controller that has been turned gets a new
	 * cache.
	 */
	private @Nullable Direction frontFacing;

	public SlopBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.SLOP_REACTOR.get(), pos, state, 2);
	}

	public Direction facing() {
		return getBlockState().getValue(HorizontalMachineBlock.FACING);
	}

	/**
	 * Formed and fully readable.
	 */
	public boolean formed() {
		return formed && readable;
	}

	/**
	 * Whether the structure is formed; rescan first reads it again.
	 */
	public boolean checkFormed(boolean rescan) {
		// Without a rescan the cached flags answer, and they can be stale until the next scan.
		if (rescan) refreshStructure();
		return formed();
	}

	/**
	 * Reads the structure again. An incomplete structure turns the reactor off.
	 */
	public void refreshStructure() {
		if (level == null) return;
		SlopShape.Scan scan = SlopShape.scan(level, worldPosition, facing());
		readable = scan.readable();
		// An unreadable scan changes nothing else, so the last known formed state, sources and
		// fuel stay as they were.
		if (!readable) return;
		boolean wasFormed = formed;
		formed = scan.formed();
		sources = scan.sources();
		// Example: two full layers set 18 bits, so fuel is 18.
		int nextFuel = Integer.bitCount(sources);
		if (!formed) on = false;
		// An unformed structure syncs on every scan, even when nothing changed, so the forced off
		// state always reaches clients.
		if (wasFormed != formed || nextFuel != fuel || !formed) {
			fuel = nextFuel;
			stateChanged();
		}
	}

	/**
	 * Part of the structure can't be read any more; the reactor waits for it.
	 */
	public void unreadable() {
		// On the server only a readable scan in refreshStructure sets this back; tickServer stays
		// idle until then.
		readable = false;
	}

	/**
	 * Switches the reactor on or off; only a formed reactor that has not failed can be switched.
	 */
	public boolean toggle(Player player) {
		// Uses the cached formed state, without a rescan.
		if (!checkFormed(false) || damage >= SlopFuel.MAX_DAMAGE) return false;
		on = !on;
		stateChanged();
		return true;
	}

	private void stateChanged() {
		markChanged();
		// 1L flags unit 0, the unit that writeSyncUnit writes.
		syncUnitsChanged(3, 1L);
	}

	@Override
	public void onGraphLoad(ServerLevel server) {
		SlopAssembly.attach(this);
	}

	@Override
	public void onGraphDetach(ServerLevel server) {
		SlopAssembly.detach(this);
	}

	@Override
	public void setRemoved() {
		// Detaches only on the server; onGraphLoad takes a ServerLevel, so a client copy was never
		// attached.
		if (level instanceof ServerLevel) SlopAssembly.detach(this);
		super.setRemoved();
	}

	@Override
	public void tickServer() {
		ServerLevel server = (ServerLevel) level;
		if (!readable || !formed) {
			// An idle or unreadable reactor still makes the tracking call on every tick.
			networkPackNTTracking();
			return;
		}
		Direction facing = facing();
		// Refuelling comes first, so an ingot dissolved this tick already counts toward the fuel
		// checked below.
		refuel(server, facing);
		// One snowball is taken whenever the cooling has run out.
		if (cooling <= 0 && getItem(1).is(Items.SNOWBALL)) {
			removeItem(1, 1);
			// Example: with cooling at 0, one snowball gives 20 ticks unless MAX_COOLING is lower.
			cooling = Math.min(SlopFuel.MAX_COOLING, cooling + SNOWBALL_COOLING);
		}
		if (on && fuel > 0) {
			// The height is read before this tick's consumption, so the layer that gets cleared is
			// the one it was computed for.
			int height = SlopFuel.consumptionHeight(sources);
			// The budget is recomputed on every tick from the sources present, so fuel added
			// partway through a layer changes how long that layer lasts.
			dynaMaxPartialConsumption = SlopFuel.budget(sources);
			partialConsumption++;
			power = Math.min(SlopFuel.MAX_POWER, power + SlopFuel.GENERATION);
			// Cooling is spent before damage: a running tick with no cooling left adds one point
			// of damage.
			if (cooling > 0) cooling--;
			else damage++;
			// The top layer is used up once its budget has run out.
			if (partialConsumption >= dynaMaxPartialConsumption) {
				// Example: with a budget of 40, the layer is used up on the 40th running tick and
				// the count starts again from 0.
				partialConsumption = 0;
				consumeLayer(server, facing, height);
			}
			// Syncs on every running tick, because power and the counters change each time.
			stateChanged();
			if (damage >= SlopFuel.MAX_DAMAGE) {
				meltdown(server, facing);
				// Returning here skips both providing power and the tracking call on the meltdown
				// tick.
				return;
			}
		}
		provide(server, facing);
		networkPackNTTracking();
	}

	/**
	 * Dissolves one uranium ingot into a slop source in the lowest layer that is not full.
	 */
	private void refuel(ServerLevel server, Direction facing) {
		int height = SlopFuel.fillHeight(sources);
		// Nothing is done when fillHeight gives 0 or when the layer has no demand left.
		if (height == 0 || SlopFuel.demand(sources, height) <= 0) return;
		if (!getItem(0).is(ModItems.ingotOf(Materials.URANIUM))) return;
		int layer = SlopFuel.layer(sources, height);
		// At most one ingot is used per tick, because the loop returns after the first empty cell
		// it fills.
		for (int cell = 0; cell < 9; cell++) {
			// Example: a layer mask of 0b111 skips cells 0 to 2 and fills cell 3.
			if ((layer & 1 << cell) != 0) continue;
			server.setBlock(SlopShape.fuelCell(worldPosition, facing, height, cell), ModBlocks.TOXIC_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
			removeItem(0, 1);
			// The block change has rescanned the structure through SlopAssembly; this keeps the
			// count right where the change came before the index was built.
			sources |= 1 << ((height - 1) * 9 + cell);
			fuel = Integer.bitCount(sources);
			stateChanged();
			return;
		}
	}

	private void consumeLayer(ServerLevel server, Direction facing, int height) {
		// A height of 0 clears nothing.
		if (height == 0) return;
		int layer = SlopFuel.layer(sources, height);
		for (int cell = 0; cell < 9; cell++) {
			// Only cells whose bit is set are turned to air; empty cells are left alone.
			if ((layer & 1 << cell) == 0) continue;
			server.setBlock(SlopShape.fuelCell(worldPosition, facing, height, cell), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
			sources &= ~(1 << ((height - 1) * 9 + cell));
		}
		// The caller, tickServer, syncs afterwards through stateChanged.
		fuel = Integer.bitCount(sources);
	}

	/**
	 * Full damage: the tank is annihilated, the larger the more slop it held.
	 */
	private void meltdown(ServerLevel server, Direction facing) {
		// Example: fuel 20 gives a radius of 5 + 20 / 3 = 11, using integer division.
		int radius = 5 + fuel / 3;
		// Damage stays at the maximum, so toggle refuses to switch the reactor back on.
		on = false;
		Annihilation.startCube(server, SlopShape.center(worldPosition, facing), radius);
	}

	/**
	 * Power leaves through the receivers below and in front of the controller.
	 */
	private void provide(ServerLevel server, Direction facing) {
		if (power <= 0) return;
		// The block below never moves, so its cache is made only once.
		if (below == null) below = Caps.createCache(EnergyCaps.RECEIVER, server, worldPosition.below(), Direction.UP);
		if (front == null || frontFacing != facing) {
			front = Caps.createCache(EnergyCaps.RECEIVER, server, worldPosition.relative(facing), facing.getOpposite());
			frontFacing = facing;
		}
		offer(below);
		offer(front);
		// When no receiver was found, provideDirect is not called.
		if (flush.isEmpty()) return;
		long before = power;
		// The list is cleared in finally, even if provideDirect throws, so no stale receiver is
		// offered on the next tick.
		try {
			PowerNetwork.provideDirect(this, flush);
		} finally {
			flush.clear();
		}
		// Syncs only when some power actually left.
		if (power != before) stateChanged();
	}

	private void offer(BlockLookupCache<EnergyHandler> cache) {
		EnergyHandler target = cache.find();
		// A receiver seen on both sides is fed once.
		if (target != null && target != this && target.canReceiveDirectly() && !flush.contains(target)) flush.add(target);
	}

	@Override public long getPower() { return power; }
	@Override public long getMaxPower() { return SlopFuel.MAX_POWER; }
	/**
	 * The reactor only gives power; it takes none in.
	 */
	@Override public long getReceiveRate() { return 0; }
	@Override public boolean canReceiveDirectly() { return false; }
	/**
	 * Any value outside the range from 0 to the maximum is clamped into it.
	 */
	@Override public void setPower(long value) { power = Math.clamp(value, 0, getMaxPower()); }

	@Override public int[] getSlotsForFace(Direction side) { return SLOTS; }

	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		// Slot 0 takes only uranium ingots and slot 1 only snowballs; any other slot takes
		// nothing.
		return slot == 0 ? stack.is(ModItems.ingotOf(Materials.URANIUM)) : slot == 1 && stack.is(Items.SNOWBALL);
	}

	@Override
	public boolean stillValid(Player player) {
		// 128 is a squared distance, about 11.3 blocks from the centre of the block.
		return player.position().distanceToSqr(Vec3.atCenterOf(worldPosition)) <= 128;
	}

	@Override protected Component getDefaultName() { return Component.translatable("container.cytavo.slop_reactor"); }
	public Component getDisplayName() { return getName(); }
	public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return new SlopMenu(id, inventory, this); }

	@Override
	protected void saveAdditional(ValueOutput out) {
		// fuel, sources, formed and the budget are not saved; on the server they come from
		// structure scans and running ticks.
		super.saveAdditional(out);
		out.putLong("power", power);
		out.putInt("damage", damage);
		out.putInt("partial", partialConsumption);
		out.putInt("cooling", cooling);
		out.putBoolean("on", on);
	}

	@Override
	protected void loadAdditional(ValueInput in) {
		super.loadAdditional(in);
		power = in.getLongOr("power", 0L);
		damage = in.getIntOr("damage", 0);
		partialConsumption = in.getIntOr("partial", 0);
		cooling = in.getIntOr("cooling", 0);
		on = in.getBooleanOr("on", false);
		// Out-of-range saved values throw rather than being clamped; the partial consumption is
		// not checked.
		if (power < 0 || power > SlopFuel.MAX_POWER || damage < 0 || damage > SlopFuel.MAX_DAMAGE || cooling < 0 || cooling > SlopFuel.MAX_COOLING)
			throw new IllegalArgumentException("Invalid saved slop reactor");
	}

	@Override public long syncUnitMask() { return super.syncUnitMask() | 1L; }

	@Override
	public void writeSyncUnit(int unit, ByteBuf out) {
		if (unit != 0) {
			super.writeSyncUnit(unit, out);
			return;
		}
		// The write order must match readSyncUnit field for field.
		out.writeLong(power);
		out.writeInt(fuel);
		out.writeInt(damage);
		out.writeInt(partialConsumption);
		out.writeInt(dynaMaxPartialConsumption);
		out.writeBoolean(on);
		out.writeBoolean(formed);
	}

	@Override
	public void readSyncUnit(int unit, ByteBuf in) {
		if (unit != 0) {
			super.readSyncUnit(unit, in);
			return;
		}
		power = in.readLong();
		fuel = in.readInt();
		damage = in.readInt();
		partialConsumption = in.readInt();
		dynaMaxPartialConsumption = in.readInt();
		on = in.readBoolean();
		formed = in.readBoolean();
		// readable is never sent: the client treats any data it receives as readable, so its
		// formed() follows the formed flag that was sent.
		readable = true;
	}
}
