/*
 * Presents chosen tanks of a block entity as one fluid handler. The receive and provide index
 * lists decide which tanks take fluid and which give it, and the sorted union of the two becomes
 * the index space used by tank(int). Owned ports are bound to the owner's ForeignBridges when they
 * are created, and retire unbinds them. The severed flag, set by sever and cleared by rearm, is
 * checked through storageReadable before every query or transfer, so a cut port offers nothing and
 * takes nothing. A per-owner Journals map, keyed by the identity of the tanks array, holds one
 * journal per tank layout and passes sever and rearm on to each journal it holds.
 */
package com.cytavo.capability;

import com.hbm.api.fluidmk2.PlainFluidProvider;
import com.hbm.api.fluidmk2.PlainFluidReceiver;
import com.hbm.capability.Binding;
import com.hbm.capability.ForeignBridges;
import com.hbm.capability.NtmCapabilities;
import com.hbm.capability.port.PortView;
import com.hbm.inventory.fluid.tank.FluidTankAccess;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.function.Function;
import java.util.stream.IntStream;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/**
 * A fluid view over a {@link BlockEntity}'s tanks, exposing the tanks listed as inputs and outputs.
 *
 * <p>{@link #owned} creates a port bound to its owner, {@link #none} is a port without tanks.
 * Once the port is retired or severed, every fluid answer it gives is "nothing".
 */
public final class OwnedFluidPort implements PortView, PlainFluidProvider, PlainFluidReceiver, FluidTankAccess, Binding {
	private static final int[] NO_SLOTS = new int[0];
	/**
	 * Shared tankless port with a null owner. storageReadable is always true for it, but its index
	 * lists are empty, so every loop finds nothing and every answer is zero or false.
	 */
	private static final OwnedFluidPort NONE = new OwnedFluidPort(
			null, new FluidTankNTM[0], NO_SLOTS, NO_SLOTS, null, null);
	/**
	 * Identity key under which each owner's Journals map is stored in its ForeignBridges fluid
	 * slot.
	 */
	private static final Object JOURNALS = new Object();

	private final @Nullable BlockEntity owner;
	private final FluidTankNTM[] tanks;
	private final int[] receive;
	private final int[] provide;
	/// Sorted, distinct union of the input and output tank indices.
	private final int[] exposed;
	private final @Nullable Runnable onChanged;
	private final @Nullable Runnable onReceived;
	private boolean retired;
	private boolean severed;

	private OwnedFluidPort(@Nullable BlockEntity owner, FluidTankNTM[] tanks, int[] receive, int[] provide,
						   @Nullable Runnable onChanged, @Nullable Runnable onReceived) {
		this.owner = owner;
		this.tanks = tanks;
		this.receive = receive;
		this.provide = provide;
		this.onChanged = onChanged;
		this.onReceived = onReceived;
		// Example: receive {2,0} and provide {0,3} give exposed {0,2,3}, so tank(1) is tanks[2].
		// An index listed as both input and output appears only once.
		exposed = IntStream.concat(Arrays.stream(receive), Arrays.stream(provide)).distinct().sorted().toArray();
	}

	public static OwnedFluidPort none() {
		return NONE;
	}

	public static OwnedFluidPort owned(BlockEntity owner, FluidTankNTM[] tanks,
									   int[] receive, int[] provide, Runnable onChanged) {
		return filed(new OwnedFluidPort(owner, tanks, receive, provide, onChanged, null));
	}

	/// {@code onReceived} runs after fluid has been received through this port.
	public static OwnedFluidPort owned(BlockEntity owner, FluidTankNTM[] tanks,
									   int[] receive, int[] provide,
									   Runnable onChanged, Runnable onReceived) {
		return filed(new OwnedFluidPort(owner, tanks, receive, provide, onChanged, onReceived));
	}

	/**
	 * Binds the new port to its owner's bridges before returning it, which lets retire later
	 * unbind this same instance.
	 */
	private static OwnedFluidPort filed(OwnedFluidPort port) {
		ForeignBridges.of(port.owner).bind(port);
		return port;
	}

	private static Journals journals(BlockEntity owner) {
		// Creates the owner's Journals map lazily and stores it, so later calls for the same owner
		// find it again through the JOURNALS key.
		ForeignBridges bridges = ForeignBridges.of(owner);
		if (bridges.fluid(JOURNALS) instanceof Journals held) return held;
		Journals created = new Journals();
		bridges.fluid(JOURNALS, created);
		return created;
	}

	/**
	 * Return the only journal that may transact through this port's canonical tank layout.
	 *
	 * <p>The layout array is the identity: ports exposing the same tanks array share one journal.
	 */
	public static <J> J journal(OwnedFluidPort port, Class<J> type, Function<OwnedFluidPort, J> create) {
		Journals journals = journals(port.owner);
		Object held = journals.byLayout.get(port.tanks);
		// A held journal of some other class is not returned. A new one from create replaces it
		// under the same layout key, and put severs the new one at once if the map is currently
		// severed.
		if (type.isInstance(held)) return type.cast(held);
		J journal = create.apply(port);
		journals.put(port.tanks, journal);
		return journal;
	}

	/// Drops the journal kept for a replaced tank layout and severs it.
	public static void retireStorage(BlockEntity owner, FluidTankNTM[] tanks) {
		// The layout is matched by array identity, so an equal but distinct array removes nothing.
		// Nothing happens if the owner never created a Journals map.
		if (ForeignBridges.of(owner).fluid(JOURNALS) instanceof Journals journals
				&& journals.byLayout.remove(tanks) instanceof Binding retired) retired.sever();
	}

	/**
	 * Counts exposed tanks, not the whole array. The indices given to tank, receives and provides
	 * are positions in exposed.
	 */
	@Override public int tankCount() { return exposed.length; }
	@Override public FluidTankNTM tank(int index) { return tanks[exposed[index]]; }
	public boolean observesInput() { return onReceived != null; }
	public void storageReceived() { if (onReceived != null) onReceived.run(); }
	public @Nullable BlockEntity storageOwner() { return owner; }
	public FluidTankNTM[] storageTanks() { return tanks; }
	public int storageIndex(int exposedIndex) { return exposed[exposedIndex]; }

	public void retire() {
		// Unowned ports have no bridges to unbind from, hence the exception. Nothing clears
		// retired afterwards, unlike severed, which rearm clears.
		if (owner == null)
			throw new IllegalStateException("Cannot retire an unowned fluid port");
		retired = true;
		ForeignBridges.of(owner).unbind(this);
	}

	public boolean storageReadable() {
		// Unowned ports are always readable, while owned ports need both flags clear.
		return owner == null || !retired && !severed;
	}

	@Override public void sever() { severed = true; }
	@Override public void rearm(BlockEntity be) { severed = false; }

	public boolean receives(int exposedIndex, Fluid fluid, int pressure) {
		if (!storageReadable()) return false;
		int storageIndex = exposed[exposedIndex];
		// True only when the exposed position maps to a tank listed in receive, that tank is at
		// exactly the given pressure, and it accepts the fluid.
		for (int index : receive) if (index == storageIndex) return takes(tanks[index], fluid, pressure);
		return false;
	}

	public boolean provides(int exposedIndex, Fluid fluid, int pressure) {
		if (!storageReadable()) return false;
		int storageIndex = exposed[exposedIndex];
		for (int index : provide) if (index == storageIndex) return gives(tanks[index], fluid, pressure);
		return false;
	}

	public void storageChanged() {
		changed();
	}

	public <T> @Nullable T as(Class<T> type, NtmCapabilities.CapRole role) {
		if (!storageReadable()) return null;
		// Hands out this port itself for the input role when it has any receiving tank, and for
		// the output role when it has any providing tank. type.cast throws if this class does not
		// implement type.
		if (role == NtmCapabilities.CapRole.FLUID_IN && receive.length > 0) return type.cast(this);
		if (role == NtmCapabilities.CapRole.FLUID_OUT && provide.length > 0) return type.cast(this);
		return null;
	}

	private static boolean takes(FluidTankNTM tank, Fluid type, int pressure) {
		return tank.getPressure() == pressure && tank.accepts(type);
	}

	private static boolean gives(FluidTankNTM tank, Fluid type, int pressure) {
		return tank.getPressure() == pressure && tank.provides(type);
	}

	public boolean canReceiveFluid(Fluid type) {
		if (!storageReadable()) return false;
		// Unlike getDemand, this ignores pressure and fullness and only asks whether some
		// receiving tank joins the fluid.
		for (int slot : receive) if (tanks[slot].joins(type)) return true;
		return false;
	}

	public boolean canProvideFluid(Fluid type) {
		if (!storageReadable()) return false;
		for (int slot : provide) if (tanks[slot].joins(type)) return true;
		return false;
	}

	public long getDemand(Fluid type, int pressure) {
		if (!storageReadable()) return 0;
		long demand = 0;
		for (int slot : receive) {
			FluidTankNTM tank = tanks[slot];
			// Sums free room over the matching receiving tanks as a long. Example: tanks of 1000
			// holding 400 and 1000 holding 900 give 600 + 100 = 700.
			if (takes(tank, type, pressure)) demand += tank.getMaxFill() - tank.getFill();
		}
		return demand;
	}

	public long transferFluid(Fluid type, int pressure, long amount) {
		// Handing back the whole amount means nothing was taken.
		if (!storageReadable()) return amount;
		long before = amount;
		for (int slot : receive) {
			if (amount <= 0) break;
			FluidTankNTM tank = tanks[slot];
			if (takes(tank, type, pressure))
				amount -= tank.fill(type, (int)Math.min(amount, Integer.MAX_VALUE), true);
		}
		if (amount != before) {
			// Both hooks run only when some fluid actually moved, the change hook first and then
			// the received hook.
			changed();
			storageReceived();
		}
		return amount;
	}

	/** Pressure levels accepted by the exposed input tanks. */
	public int receivingPressureMask(Fluid type) {
		return pressureMask(receive, type, true);
	}

	public long getFluidAvailable(Fluid type, int pressure) {
		if (!storageReadable()) return 0;
		long available = 0;
		for (int slot : provide) {
			FluidTankNTM tank = tanks[slot];
			if (gives(tank, type, pressure)) available += tank.getFill();
		}
		return available;
	}

	public void useUpFluid(Fluid type, int pressure, long amount) {
		if (!storageReadable()) return;
		long before = amount;
		for (int slot : provide) {
			if (amount <= 0) break;
			FluidTankNTM tank = tanks[slot];
			if (gives(tank, type, pressure))
				amount -= tank.drain((int)Math.min(amount, Integer.MAX_VALUE), true);
		}
		if (amount != before) changed();
	}

	/** Pressure levels offered by the exposed output tanks. */
	public int providingPressureMask(Fluid type) {
		return pressureMask(provide, type, false);
	}

	private int pressureMask(int[] slots, Fluid type, boolean receiving) {
		if (!storageReadable()) return 0;
		int mask = 0;
		for (int slot : slots) {
			FluidTankNTM tank = tanks[slot];
			// Sets bit p for each matching tank at pressure p, regardless of fill level. Example:
			// tanks at pressures 0 and 2 give 0b101 = 5.
			if (receiving ? tank.accepts(type) : tank.provides(type))
				mask |= 1 << tank.getPressure();
		}
		return mask;
	}

	private void changed() {
		if (onChanged != null) onChanged.run();
	}

	/**
	 * Maps tank layout identity to journal and remembers whether it was severed, so journals added
	 * later start out severed too.
	 */
	private static final class Journals implements Binding {
		final IdentityHashMap<FluidTankNTM[], Object> byLayout = new IdentityHashMap<>(2);
		private boolean severed;

		void put(FluidTankNTM[] tanks, Object journal) {
			byLayout.put(tanks, journal);
			if (severed && journal instanceof Binding binding) binding.sever();
		}

		@Override public void sever() {
			severed = true;
			for (Object journal : byLayout.values()) if (journal instanceof Binding binding) binding.sever();
		}

		@Override public void rearm(BlockEntity be) {
			severed = false;
			// Passes the given block entity on to every held journal as it clears the flag.
			for (Object journal : byLayout.values()) if (journal instanceof Binding binding) binding.rearm(be);
		}
	}

}
