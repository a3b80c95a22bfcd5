package com.cytavo.fabric.capability;

import com.hbm.api.fluidmk2.FluidCaps;
import com.hbm.api.fluidmk2.FluidFace;
import com.hbm.api.fluidmk2.FluidHandler;
import com.hbm.capability.Binding;
import com.hbm.capability.ForeignBridges;
import com.hbm.capability.NtmCapabilities;
import com.hbm.inventory.fluid.tank.FluidTankAccess;
import com.cytavo.capability.CellFaces;
import com.cytavo.capability.NativeFluidEndpoint;
import com.cytavo.capability.NativeFluidPortEndpoint;
import com.cytavo.capability.OwnedFluidHost;
import com.cytavo.capability.OwnedFluidPort;
import com.cytavo.capability.OwnedFluidStaging;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/**
 * Presents NTM's owned fluid ports as numbered Transfer-API {@link Storage} faces, one per side
 * ({@code null} = the full machine), with transactional staging through the port journal and
 * sever/rearm handling through {@link ForeignBridges}.
 *
 * <p>Volume unit: 1 mB = 81 droplets. Droplet amounts below one mB are not moved.
 */
public final class CursedFabricFluidFaces {
	private CursedFabricFluidFaces() {}

	private static final long DROPLETS_PER_MB = 81L;

	/** (level, pos, state, be, side) -> Storage; `side` is null for the full-machine query. */
	public static BlockApiLookup.BlockApiProvider<Storage<FluidVariant>,
			@Nullable Direction> wrap(BlockApiLookup.BlockApiProvider<Storage<FluidVariant>,
			@Nullable Direction> projection) {
		return (level, pos, state, be, side) -> {
			var ntm = NativeFluidEndpoint.ownerAt(level, pos, state, be);
			// NTM-native owners supply their own storage and bypass the face record entirely.
			if (ntm != null) return ntm.nativeFluidStore(pos, state, side);
			var host = OwnedFluidHost.at(level, pos, state, be);
			// Native fluids: the host declares the numbered face's port directly.
			if (host instanceof NativeFluidPortEndpoint nativeHost) {
				var port = nativeHost.nativeFluidPort(pos, state, side);
				if (port == null) return null;
				// A port owned by a different storage owner than the host is rejected rather than
				// exposed.
				if (port.storageOwner() != host) throw new IllegalStateException("Native fluid port belongs to another owner");
				return Faces.of(host).face(host, level, pos, side, port, nativeHost);
			}
			// Owned hosts: exact directions are projected from their registered receiver/provider roles.
			if (side != null && host instanceof OwnedFluidHost) {
				// The receiver role is tried first and the provider role is the fallback for this
				// side.
				var machine = resolve(FluidCaps.RECEIVER, level, pos, side, null);
				if (machine == null) machine = resolve(FluidCaps.PROVIDER, level, pos, side, null);
				if (machine instanceof OwnedFluidPort port && port.storageOwner() != null) {
					// A port without tanks or without a staging owner exposes no external face.
					if (port.tankCount() == 0 || OwnedFluidStaging.ownerOf(port) == null) return null;
					return Faces.of(host).face(host, level, pos, side, port, null);
				}
			}
			// Other machines fall back to the wrapped projection.
			return projection.find(level, pos, state, be, side);
		};
	}

	private static @Nullable FluidHandler resolve(
			BlockApiLookup<FluidHandler, FluidFace> token,
			Level level, BlockPos pos, Direction side, @Nullable Fluid fluid) {
		return token.find(level, pos, FluidFace.of(side, fluid));
	}

	/** The fluid backing a face drives. Amounts are NTM mB. */
	private interface Backing {
		boolean supports(boolean in);
		long move(Fluid fluid, long budgetMb, TransactionContext tx, boolean in);
		long extract(int index, Fluid fluid, long budgetMb, TransactionContext tx);
		int tankCount();
		FluidVariant resource(int index);
		long amountMb(int index);
		long capacityMb(int index);
	}

	/** The severed backing: every capability answer is 0/empty. */
	private enum Severed implements Backing {
		BACKING;
		@Override public boolean supports(boolean in) { return false; }
		@Override public long move(Fluid fluid, long budgetMb, TransactionContext tx, boolean in) { return 0; }
		@Override public long extract(int i, Fluid fluid, long budgetMb, TransactionContext tx) { return 0; }
		@Override public int tankCount() { return 0; }
		@Override public FluidVariant resource(int index) { return FluidVariant.blank(); }
		@Override public long amountMb(int index) { return 0; }
		@Override public long capacityMb(int index) { return 0; }
	}

	/**
	 * Per-host record of issued faces, keyed by position and side. The same {@link Face}
	 * objects are kept across sever/rearm; only their port enrollment and cell filing change.
	 */
	private static final class Faces implements Binding {
		private static final int NULL_SIDE = 6;
		private final Long2ObjectOpenHashMap<Port[]> ports = new Long2ObjectOpenHashMap<>();
		/** True between {@link #sever} and {@link #rearm}. */
		private boolean severed;

		static Faces of(BlockEntity host) {
			var bridges = ForeignBridges.of(host);
			var issued = bridges.bindings();
			// Scans from the newest binding backwards and reuses the first Faces found, so each
			// host binds at most one.
			if (issued != null) for (int i = issued.size() - 1; i >= 0; i--)
				if (issued.get(i) instanceof Faces held) return held;
			var created = new Faces();
			bridges.bind(created);
			return created;
		}

		Face face(BlockEntity host, Level level, BlockPos pos, @Nullable Direction side,
				OwnedFluidPort machine, @Nullable NativeFluidPortEndpoint endpoint) {
			// Seven slots per position: the six directions by ordinal, plus NULL_SIDE (6) for the
			// full-machine query.
			var bySide = ports.computeIfAbsent(pos.asLong(), l -> new Port[NULL_SIDE + 1]);
			int index = side == null ? NULL_SIDE : side.ordinal();
			var port = bySide[index];
			// Faces are reused while the same machine port backs this side, so callers that hold a
			// Storage keep a stable object.
			if (port != null && port.machine == machine) return port.face;
			// The machine behind the position changed: retire the old entry and remember the new resolution.
			if (port != null && !severed) disarm(port);
			port = new Port(Staging.of(machine), level, pos.immutable(), side, machine, endpoint, CellFaces.remote(level, host, pos));
			bySide[index] = port;
			// A port created while severed stays unarmed, with its face on Severed, until rearm()
			// arms every stored port.
			if (!severed) arm(port);
			return port.face;
		}

		@Override
		public void sever() {
			severed = true;
			// Retire every resolved port from its staging and its cell filing.
			for (var bySide : ports.values()) for (var port : bySide) if (port != null) disarm(port);
		}

		@Override
		public void rearm(BlockEntity be) {
			// Re-enroll every resolved port and re-file the cell side.
			severed = false;
			for (var bySide : ports.values()) for (var port : bySide) if (port != null) arm(port);
		}

		private static void arm(Port port) {
			// Remote ports are filed with their cell first; the port only joins its staging while the cell is live.
			if (port.remote) {
				// Filing reports whether the cell is live; a suspended cell keeps the port out of
				// its staging until cellResumed.
				port.cellLive = CellFaces.of(port.level).file(port.pos, port);
			}
			if (port.cellLive) port.owner.join(port);
		}

		private static void disarm(Port port) {
			port.owner.leave(port);
			if (port.remote) CellFaces.of(port.level).leave(port.pos, port);
		}
	}

	/**
	 * The transaction participant over {@link OwnedFluidStaging}, one per machine port journal.
	 * Snapshots delegate to the staging; joined ports get their faces bound to themselves
	 * unless severed.
	 */
	static final class Staging extends SnapshotParticipant<OwnedFluidStaging.Saved>implements Binding {
		private final BlockEntity be;
		final OwnedFluidStaging staging;
		private final java.util.ArrayList<Port> ports = new java.util.ArrayList<>(2);
		private boolean severed;

		private Staging(OwnedFluidPort port) { this.be = (staging = new OwnedFluidStaging(port)).owner(); }

		static Staging of(OwnedFluidPort port) {
			// One Staging per machine port journal, so every face over the same port shares its
			// snapshots.
			return OwnedFluidPort.journal(port, Staging.class, Staging::new);
		}

		void join(Port port) {
			ports.add(port);
			// A port joining a severed staging is still recorded, so rearm() binds its face later.
			if (!severed) port.face.backing = port;
		}

		void leave(Port port) {
			ports.remove(port);
			port.face.backing = Severed.BACKING;
		}

		@Override
		public void sever() {
			// Joined ports stay enrolled; only their faces are unbound.
			severed = true;
			// The ports list is kept so rearm() can rebind the same faces without re-enrolling
			// them.
			for (int i = 0; i < ports.size(); i++) ports.get(i).face.backing = Severed.BACKING;
		}

		@Override
		public void rearm(BlockEntity host) {
			severed = false;
			for (int i = 0; i < ports.size(); i++) {
				var port = ports.get(i);
				port.face.backing = port;
			}
		}

		@Override protected OwnedFluidStaging.Saved createSnapshot() { return staging.save(); }
		@Override protected void readSnapshot(OwnedFluidStaging.Saved snapshot) { staging.restore(snapshot); }
		/**
		 * Staged changes reach the machine only when the outermost transaction commits.
		 */
		@Override protected void onFinalCommit() { staging.commit(); }
	}

	/**
	 * One numbered side's resolved backing: the face it drives plus the machine port it was
	 * resolved against. The receiver/provider halves are re-resolved on each query.
	 */
	private static final class Port implements Backing, CellFaces.Face {
		final Face face = new Face();
		final Staging owner;
		final OwnedFluidPort machine;
		private final Level level;
		private final BlockPos pos;
		private final @Nullable Direction side;
		private final @Nullable NativeFluidPortEndpoint nativeEndpoint;
		private final boolean remote;
		/**
		 * Starts true so non-remote ports, which are never filed with a cell, always join their
		 * staging in arm().
		 */
		private boolean cellLive = true;

		Port(Staging owner, Level level, BlockPos pos, @Nullable Direction side,
				OwnedFluidPort machine, @Nullable NativeFluidPortEndpoint nativeEndpoint,
				boolean remote) {
			this.owner = owner; this.level = level; this.pos = pos; this.side = side;
			this.machine = machine; this.nativeEndpoint = nativeEndpoint;
			this.remote = remote;
		}

		/**
		 * Suspension leaves the staging, which also unbinds the face.
		 */
		@Override public void cellSuspended() { cellLive = false; owner.leave(this); }
		@Override public void cellResumed() {
			// Guards against a second join. Staging.join appends to a list, so a repeated resume
			// would enroll the port twice.
			if (cellLive) return;
			cellLive = true;
			owner.join(this);
		}

		private @Nullable FluidHandler half(
				BlockApiLookup<FluidHandler, FluidFace> token,
				@Nullable Fluid fluid) {
			// The half only counts while it still resolves to the same machine port.
			if (!owner.staging.readable(machine)) return null;
			var go = owner.be.getLevel();
			FluidHandler raw;
			if (nativeEndpoint == null) {
				raw = resolve(token, go, pos, side, fluid);
			} else {
				var port = nativeEndpoint.nativeFluidPort(pos, go.getBlockState(pos), side);
				raw = port == null ? null
						: port.as(FluidHandler.class, token == FluidCaps.RECEIVER
							? NtmCapabilities.CapRole.FLUID_IN : NtmCapabilities.CapRole.FLUID_OUT);
			}
			// A half that resolves to a different machine port counts as absent.
			return OwnedFluidStaging.sameHalf(raw, machine) ? raw : null;
		}

		private FluidTankAccess tanks() {
			// With neither half resolving, the face reports zero tanks, so reads and extraction by
			// index return empty or 0.
			return half(FluidCaps.RECEIVER, null) == null && half(FluidCaps.PROVIDER, null) == null
					? FluidTankAccess.EMPTY : machine;
		}

		@Override public boolean supports(boolean in) {
			return half(in ? FluidCaps.RECEIVER : FluidCaps.PROVIDER, null) != null;
		}

		@Override public long move(Fluid fluid, long budgetMb, TransactionContext tx, boolean in) {
			var port = half(in ? FluidCaps.RECEIVER : FluidCaps.PROVIDER, fluid);
			if (port == null) return 0;
			var tanks = tanks();
			if (!owner.staging.matches(machine)) return 0;
			// Snapshot before the first staged change, so an aborted transaction restores the
			// staging through readSnapshot.
			owner.updateSnapshots(tx);
			long moved = 0;
			// Stops once the budget is spent; tanks that take or give nothing are skipped rather
			// than ending the loop.
			for (int i = 0; i < tanks.tankCount() && budgetMb > 0; i++) {
				long done = in ? owner.staging.stageInsert(port, tanks, i, fluid, budgetMb)
						: owner.staging.stageExtract(port, tanks, i, fluid, budgetMb);
				if (done == 0) continue;
				moved += done;
				budgetMb -= done;
			}
			return moved;
		}

		@Override public long extract(int selected, Fluid fluid, long budgetMb, TransactionContext tx) {
			var tanks = tanks();
			// Indexes past the current tank count, or a staging that no longer matches the
			// machine, move nothing.
			if (selected >= tanks.tankCount() || !owner.staging.matches(machine)) return 0;
			var provider = half(FluidCaps.PROVIDER, fluid);
			if (provider == null) return 0;
			owner.updateSnapshots(tx);
			return owner.staging.stageExtract(provider, tanks, selected, fluid, budgetMb);
		}

		@Override public int tankCount() { return tanks().tankCount(); }

		@Override public FluidVariant resource(int index) {
			var tanks = tanks();
			if (index >= tanks.tankCount() || !owner.staging.matches(machine)) return FluidVariant.blank();
			var fluid = owner.staging.resource(tanks, index);
			// An empty tank reports the blank variant rather than a variant of the empty fluid.
			return fluid.isSame(Fluids.EMPTY) ? FluidVariant.blank() : FluidVariant.of(fluid);
		}

		@Override public long amountMb(int index) {
			var tanks = tanks();
			return index >= tanks.tankCount() || !owner.staging.matches(machine) ? 0
					: owner.staging.amountMb(tanks, index);
		}

		@Override public long capacityMb(int index) {
			var tanks = tanks();
			return index >= tanks.tankCount() || !owner.staging.matches(machine) ? 0
					: tanks.tank(index).getMaxFill();
		}
	}

	/** A numbered fluid face: one {@link Backing} that sever/rearm rebinds in place. */
	static final class Face implements Storage<FluidVariant> {
		/**
		 * A new face answers 0/empty until a staging join binds it to its port.
		 */
		private Backing backing = Severed.BACKING;
		/** Per-tank views, created on demand and never shrunk. */
		private final List<StorageView<FluidVariant>> views = new ArrayList<>();

		@Override public boolean supportsInsertion() { return backing.supports(true); }
		@Override public boolean supportsExtraction() { return backing.supports(false); }
		@Override public long insert(FluidVariant resource, long maxAmount, TransactionContext tx) {
			return move(resource, maxAmount, tx, true);
		}
		@Override public long extract(FluidVariant resource, long maxAmount, TransactionContext tx) {
			return move(resource, maxAmount, tx, false);
		}

		private long move(FluidVariant resource, long maxAmount, TransactionContext tx, boolean in) {
			// Droplets -> mB to the machine, the moved amount back; sub-mB droplets are not representable.
			if (resource.isBlank() || !resource.getComponentsPatch().isEmpty() || maxAmount < DROPLETS_PER_MB) return 0;
			// Converts the droplet request to whole mB and the moved mB back to droplets. For
			// example, 200 droplets gives a budget of 2 mB; if both move, 162 droplets are
			// reported and the remaining 38 are never offered to the machine.
			long moved = backing.move(resource.getFluid(), maxAmount / DROPLETS_PER_MB, tx, in);
			return moved * DROPLETS_PER_MB;
		}

		@Override public Iterator<StorageView<FluidVariant>> iterator() {
			int count = backing.tankCount();
			while (views.size() < count) views.add(new TankView(this, views.size()));
			// The view list only grows, so after the tank count drops the extra views are kept but
			// not iterated.
			return views.subList(0, Math.min(count, views.size())).iterator();
		}
	}

	/** A one-tank droplet view of a face. */
	private record TankView(Face face, int index)
			implements StorageView<FluidVariant> {

		@Override public long extract(FluidVariant resource, long maxAmount, TransactionContext tx) {
			if (resource.isBlank() || !resource.getComponentsPatch().isEmpty() || maxAmount < DROPLETS_PER_MB) return 0;
			long moved = face.backing.extract(index, resource.getFluid(), maxAmount / DROPLETS_PER_MB, tx);
			return moved * DROPLETS_PER_MB;
		}

		@Override public boolean isResourceBlank() { return getResource().isBlank(); }
		@Override public FluidVariant getResource() { return face.backing.resource(index); }
		/**
		 * Whole mB are scaled to droplets; 1000 mB reads as 81000.
		 */
		@Override public long getAmount() { return face.backing.amountMb(index) * DROPLETS_PER_MB; }
		@Override public long getCapacity() { return face.backing.capacityMb(index) * DROPLETS_PER_MB; }
	}
}
