/*
 * Buffers fluid moves against one owner's tank array as signed per-tank deltas, so several inserts
 * and extracts are checked against each other before any tank changes. Callers address tanks
 * through an OwnedFluidPort view whose exposed positions are mapped to canonical indices, and
 * amountMb and the insertable and extractable limits already count the pending deltas. save and
 * restore snapshot and roll back the pending state. commit checks every delta, writes them all,
 * runs the owner's change hook once and then the receive hooks of observing ports, and always
 * clears the buffer afterwards, even when it throws.
 */
package com.cytavo.capability;

import com.hbm.api.fluidmk2.FluidHandler;
import com.hbm.inventory.fluid.tank.FluidTankAccess;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import java.util.Arrays;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/**
 * Stages fluid insertions and extractions against an owned port's canonical tanks.
 *
 * <p>Each mutation names the port half it goes through; the commit checks that the tanks still
 * allow every staged change before writing any of them.
 */
public final class OwnedFluidStaging {
	/**
	 * Only tanks at this pressure can take part in staged moves.
	 */
	public static final int PRESSURE = 0;

	private static final OwnedFluidPort[] NO_PORTS = new OwnedFluidPort[0];
	private static final int[] NO_SLOTS = new int[0];

	private final OwnedFluidPort owned;
	private final BlockEntity be;
	private final FluidTankNTM[] canonical;
	/// Positive means insertion into the owner; negative means extraction out of it.
	private final long[] delta;
	/// Each nonzero delta has exactly one addressed transported fluid.
	private final @Nullable Fluid[] staged;
	/**
	 * Parallel lists of port and canonical tank pairs for ports that observe input, which commit
	 * uses to run storageReceived. receivingCount is their live length.
	 */
	private OwnedFluidPort[] receivingPorts = NO_PORTS;
	private int[] receivingSlots = NO_SLOTS;
	private int receivingCount;

	public OwnedFluidStaging(OwnedFluidPort port) {
		owned = port;
		be = port.storageOwner();
		canonical = port.storageTanks();
		delta = new long[canonical.length];
		staged = new Fluid[canonical.length];
	}

	public static @Nullable BlockEntity ownerOf(OwnedFluidPort port) {
		return port.storageReadable() ? port.storageOwner() : null;
	}

	public boolean matches(FluidHandler handler) {
		// Both checks compare references, so a port over a copied array, or one with another
		// owner, does not match.
		return handler instanceof OwnedFluidPort port && port.storageOwner() == be && port.storageTanks() == canonical;
	}

	public boolean readable(FluidHandler handler) {
		return matches(handler) && ((OwnedFluidPort)handler).storageReadable();
	}

	public static boolean sameHalf(@Nullable FluidHandler current, FluidHandler captured) {
		// Requires the very same handler object, not an equal one.
		return current != null && current == captured;
	}

	public BlockEntity owner() { return be; }

	private static int index(FluidTankAccess tanks, int index) {
		return ((OwnedFluidPort)tanks).storageIndex(index);
	}
	private static long roomIn(FluidTankNTM tank) {
		return (long)tank.getMaxFill() - tank.getFill();
	}
	private static boolean addresses(FluidTankNTM tank, @Nullable Fluid fluid, boolean inserts) {
		return fluid != null && tank.getPressure() == PRESSURE
				&& (inserts ? tank.accepts(fluid) : tank.provides(fluid));
	}

	public Fluid resource(FluidTankAccess tanks, int index) {
		Fluid content = tanks.tank(index).getFluid();
		return content != null ? content : Fluids.EMPTY;
	}

	public long amountMb(FluidTankAccess tanks, int index) {
		// Shows the tank as it will be after commit: fill 400 with a pending -150 reads 250. A
		// negative result is clamped to zero.
		return Math.max(0,tanks.tank(index).getFill() + delta[index(tanks,index)]);
	}

	public long capacityMb(FluidTankAccess tanks, int index) {
		return tanks.tank(index).getMaxFill();
	}

	public long insertableMb(@Nullable FluidHandler receiver, FluidTankAccess tanks, int index, Fluid fluid) {
		if (receiver == null || !addressable(tanks,index,fluid,true)) return 0;
		// Room shrinks by pending inserts and grows by pending extracts. Example: max 1000, fill
		// 400 and delta +200 leave 400, then the receiver's speed caps it, giving 250 if that
		// speed is 250.
		long room = roomIn(tanks.tank(index)) - delta[index(tanks,index)];
		// The receiver must be the very view used for indexing, must sit over this staging's
		// tanks, and must list the tank as an input.
		if (receiver instanceof OwnedFluidPort port
				&& receiver == tanks && matches(port) && port.receives(index,fluid,PRESSURE))
			return Math.max(0,Math.min(room,receiver.getReceiverSpeed(fluid,PRESSURE)));
		return 0;
	}

	public long extractableMb(@Nullable FluidHandler provider, FluidTankAccess tanks, int index, Fluid fluid) {
		if (provider == null || !addressable(tanks,index,fluid,false)) return 0;
		long held = tanks.tank(index).getFill() + delta[index(tanks,index)];
		if (provider instanceof OwnedFluidPort port
				&& provider == tanks && matches(port) && port.provides(index,fluid,PRESSURE))
			return Math.max(0,Math.min(held,provider.getProviderSpeed(fluid,PRESSURE)));
		return 0;
	}

	private boolean addressable(FluidTankAccess tanks, int index, Fluid fluid, boolean inserts) {
		if (!addresses(tanks.tank(index),fluid,inserts)) return false;
		Fluid pending = staged[index(tanks,index)];
		// A tank with a pending move of a different fluid is refused, which keeps one fluid per
		// nonzero delta.
		return pending == null || pending == fluid;
	}

	public long stageInsert(@Nullable FluidHandler receiver, FluidTankAccess tanks, int index, Fluid fluid, long maxMb) {
		if (maxMb <= 0) return 0;
		long accepted = Math.min(maxMb,insertableMb(receiver,tanks,index,fluid));
		if (accepted <= 0) return 0;
		int canonicalIndex = index(tanks,index);
		delta[canonicalIndex] += accepted;
		staged[canonicalIndex] = fluid;
		// Only ports with an onReceived hook are tracked, so their hook can run after commit.
		if (receiver instanceof OwnedFluidPort port && port.observesInput())
			rememberInput(port,canonicalIndex);
		return accepted;
	}

	public long stageExtract(@Nullable FluidHandler provider, FluidTankAccess tanks, int index, Fluid fluid, long maxMb) {
		if (maxMb <= 0) return 0;
		long given = Math.min(maxMb,extractableMb(provider,tanks,index,fluid));
		if (given <= 0) return 0;
		int canonicalIndex = index(tanks,index);
		delta[canonicalIndex] -= given;
		staged[canonicalIndex] = fluid;
		return given;
	}

	private void rememberInput(OwnedFluidPort port, int canonicalIndex) {
		for (int i = 0; i < receivingCount; i++)
			if (receivingPorts[i] == port && receivingSlots[i] == canonicalIndex) return;
		if (receivingCount == receivingPorts.length) {
			// Grows to 4 entries first, then doubles.
			int capacity = Math.max(4,receivingCount * 2);
			receivingPorts = Arrays.copyOf(receivingPorts,capacity);
			receivingSlots = Arrays.copyOf(receivingSlots,capacity);
		}
		receivingPorts[receivingCount] = port;
		receivingSlots[receivingCount++] = canonicalIndex;
	}

	public Saved save() {
		// Copies the arrays so later staging cannot alter the snapshot, and trims the receiving
		// lists to their live length.
		return new Saved((long[])delta.clone(),(Fluid[])staged.clone(),
				receivingCount == 0 ? NO_PORTS : Arrays.copyOf(receivingPorts,receivingCount),
				receivingCount == 0 ? NO_SLOTS : Arrays.copyOf(receivingSlots,receivingCount));
	}

	public void restore(Saved saved) {
		// Copies delta.length entries, so the snapshot must come from a staging with the same tank
		// count.
		System.arraycopy(saved.delta(),0,delta,0,delta.length);
		System.arraycopy(saved.staged(),0,staged,0,staged.length);
		receivingCount = saved.receivingPorts().length;
		receivingPorts = receivingCount == 0 ? NO_PORTS : saved.receivingPorts().clone();
		receivingSlots = receivingCount == 0 ? NO_SLOTS : saved.receivingSlots().clone();
	}

	public void commit() {
		try {
			// Refuses to write through a retired or severed port, or through any receiving port
			// that has become unreadable.
			if (!owned.storageReadable())
				throw new IllegalStateException("Owned fluid layout retired during transaction");
			FluidTankNTM[] tanks = owned.storageTanks();
			for (int i = 0; i < receivingCount; i++)
				if (!receivingPorts[i].storageReadable())
					throw new IllegalStateException("Receiving fluid view retired during transaction");

			// Every delta is checked against the live tanks before any write, so a failed check
			// leaves every tank untouched.
			for (int i = 0; i < delta.length; i++) {
				if (delta[i] == 0) continue;
				Fluid fluid = staged[i];
				FluidTankNTM tank = tanks[i];
				boolean inserts = delta[i] > 0;
				if (!addresses(tank,fluid,inserts)
						|| (inserts ? delta[i] > roomIn(tank) : -delta[i] > tank.getFill()))
					throw new IllegalStateException("Owned fluid storage changed during transaction at tank "+i);
			}

			boolean changed = false;
			for (int i = 0; i < delta.length; i++) {
				long amount = delta[i];
				if (amount == 0) continue;
				FluidTankNTM tank = tanks[i];
				long moved = amount > 0
						? tank.fill(staged[i],Math.toIntExact(amount),true)
						: tank.drain(Math.toIntExact(-amount),true);
				if (moved != Math.abs(amount))
					throw new IllegalStateException("Validated owned fluid crossing refused at tank "+i);
				changed = true;
			}
			// The owner's change hook runs once for the whole commit, after all writes.
			if (changed) owned.storageChanged();
			for (int i = 0; i < receivingCount; i++)
				if (delta[receivingSlots[i]] > 0) receivingPorts[i].storageReceived();
		} finally {
			// Runs whether the commit succeeded or threw, so a failed commit drops every staged
			// move. Port references are nulled so they are no longer held.
			Arrays.fill(receivingPorts,0,receivingCount,null);
			receivingCount = 0;
			Arrays.fill(delta,0);
			Arrays.fill(staged,null);
		}
	}

	public record Saved(
			long[] delta,
			@Nullable Fluid[] staged,
			OwnedFluidPort[] receivingPorts,
			int[] receivingSlots
	) {}

}
