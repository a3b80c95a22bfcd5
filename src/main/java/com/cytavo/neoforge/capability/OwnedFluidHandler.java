package com.cytavo.neoforge.capability;

import com.hbm.api.fluidmk2.FluidCaps;
import com.hbm.api.fluidmk2.FluidFace;
import com.hbm.api.fluidmk2.FluidHandler;
import com.hbm.capability.Binding;
import com.hbm.capability.ForeignBridges;
import com.hbm.capability.NtmCapabilities;
import com.hbm.inventory.fluid.tank.FluidTankAccess;
import com.cytavo.capability.CellFaces;
import com.cytavo.capability.NativeFluidPortEndpoint;
import com.cytavo.capability.OwnedFluidPort;
import com.cytavo.capability.OwnedFluidStaging;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * Exposed to the transfer API; every call goes through view, so this object stays the same while
 * its face is reused, and simply reads as empty once the face is disarmed or severed.
 */
public final class OwnedFluidHandler implements ResourceHandler<FluidResource> {

	/** Inert view used while the handler is not attached to a live face. */
	private static final ResourceHandler<FluidResource> DEAD = new ResourceHandler<>() {
		@Override public int size() { return 0; }
		@Override public FluidResource getResource(int index) { return FluidResource.EMPTY; }
		@Override public long getAmountAsLong(int index) { return 0; }
		@Override public long getCapacityAsLong(int index, FluidResource resource) { return 0; }
		@Override public boolean isValid(int index, FluidResource resource) { return false; }
		@Override public int insert(int index, FluidResource resource, int amount, TransactionContext tx) { return 0; }
		@Override public int extract(int index, FluidResource resource, int amount, TransactionContext tx) { return 0; }
	};

	/** At {@link #DEAD} until its face joins a {@link Journal}. */
	private ResourceHandler<FluidResource> view = DEAD;

	private OwnedFluidHandler() { }

	/** The handler for {@code machine} at (host, pos, side), reused while the same machine holds that slot. */
	static OwnedFluidHandler of(BlockEntity host, Level level, BlockPos pos, @Nullable Direction side,
		OwnedFluidPort machine, @Nullable NativeFluidPortEndpoint nativeEndpoint) {
		return Faces.of(host).issue(host, level, pos, side, machine, nativeEndpoint);
	}

	/** The receiver or provider fluid cap on (pos, side) via {@link FluidCaps}, or null. */
	static @Nullable FluidHandler resolve(
		Level level, BlockPos pos, Direction side, @Nullable Fluid fluid, boolean receiver
	) {
		return level.getCapability(
			receiver ? FluidCaps.RECEIVER : FluidCaps.PROVIDER,
			pos, FluidFace.of(side, fluid)
		);
	}

	@Override public int size() { return this.view.size(); }
	@Override public FluidResource getResource(int index) { return this.view.getResource(index); }
	@Override public long getAmountAsLong(int index) { return this.view.getAmountAsLong(index); }
	@Override public long getCapacityAsLong(int index, FluidResource resource) { return this.view.getCapacityAsLong(index, resource); }
	@Override public boolean isValid(int index, FluidResource resource) { return this.view.isValid(index, resource); }
	@Override public int insert(int index, FluidResource resource, int amount, TransactionContext tx) {
		// Checked here rather than in the view, so an empty resource or negative amount is
		// rejected the same way whether the view is DEAD or a live face.
		TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
		return this.view.insert(index, resource, amount, tx);
	}
	@Override public int extract(int index, FluidResource resource, int amount, TransactionContext tx) {
		TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
		return this.view.extract(index, resource, amount, tx);
	}

	// =================
	// =====Journal=====
	// =================

	/**
	 * One {@link OwnedFluidPort}'s staging and its transaction journal, shared by every face of that port.
	 * Joined faces have their handler's view pointed at them unless the journal is severed.
	 */
	static final class Journal extends SnapshotJournal<OwnedFluidStaging.Saved> implements Binding {

		final OwnedFluidStaging staging;
		private final ArrayList<Face> faces = new ArrayList<>(2);
		private boolean severed;

		Journal(OwnedFluidPort port) { this.staging = new OwnedFluidStaging(port); }

		void join(Face face) {
			this.faces.add(face);
			// A face joined while severed is still recorded, so rearm can point it at itself
			// later; until then its view stays DEAD.
			if (!this.severed) face.handler.view = face;
		}

		void leave(Face face) {
			this.faces.remove(face);
			// Set to DEAD even while severed, so a face that has left never keeps a live view.
			face.handler.view = DEAD;
		}

		/** Detaches every joined handler. */
		@Override public void sever() {
			this.severed = true;
			for (int i = 0; i < this.faces.size(); i++)
				this.faces.get(i).handler.view = DEAD;
		}

		/** Reattaches every joined handler to its face. */
		@Override public void rearm(BlockEntity be) {
			this.severed = false;
			for (int i = 0; i < this.faces.size(); i++) {
				Face face = this.faces.get(i);
				face.handler.view = face;
			}
		}

		/**
		 * The snapshot is the staging's saved state; a reverted transaction restores it, and only
		 * the root commit pushes staging through to the machine.
		 */
		@Override protected OwnedFluidStaging.Saved createSnapshot() { return this.staging.save(); }
		@Override protected void revertToSnapshot(OwnedFluidStaging.Saved s) { this.staging.restore(s); }
		@Override protected void onRootCommit(OwnedFluidStaging.Saved original) { this.staging.commit(); }
	}

	// ==============
	// =====Face=====
	// ==============

	/**
	 * One outward face of a machine, staging through its {@link #journal}. While its cell is
	 * {@linkplain #cellSuspended() suspended} the face is off the journal and its handler reads as {@link #DEAD}.
	 */
	private static final class Face implements ResourceHandler<FluidResource>, CellFaces.Face {

		final OwnedFluidHandler handler = new OwnedFluidHandler();
		final Journal journal;

		final OwnedFluidPort machine;

		private final Level level;
		private final BlockPos pos;
		private final @Nullable Direction side;
		/** Native endpoint to query, else null (resolved through the level's capabilities). */
		private final @Nullable NativeFluidPortEndpoint nativeEndpoint;
		/** Whether the face is filed with the level's {@link CellFaces}. */
		private final boolean remote;

		private boolean cellLive = true;

		Face(Journal journal, Level level, BlockPos pos, @Nullable Direction side, OwnedFluidPort machine,
			@Nullable NativeFluidPortEndpoint nativeEndpoint, boolean remote) {
			this.journal = journal;
			this.level = level;
			this.pos = pos;
			this.side = side;
			this.machine = machine;
			this.nativeEndpoint = nativeEndpoint;
			this.remote = remote;
		}

		/** Leaves the journal; the handler reads as empty. */
		@Override public void cellSuspended() {
			this.cellLive = false;
			this.journal.leave(this);
		}

		/** Rejoins the journal if suspended. */
		@Override public void cellResumed() {
			// Guards against joining the journal twice when a resume arrives for a face that is
			// already live.
			if (this.cellLive) return;
			this.cellLive = true;
			this.journal.join(this);
		}


		/** The machine's tanks, or {@link FluidTankAccess#EMPTY} when neither half resolves to this machine. */
		private FluidTankAccess tanks() {
			// Resolves both halves on every call; a face whose position no longer yields this
			// machine's halves reports zero tanks.
			return this.half(null, true) == null && this.half(null, false) == null
				? FluidTankAccess.EMPTY : this.machine;
		}

		/**
		 * The receiver or provider half at this face, or null when the staging isn't readable or the
		 * resolved half isn't this machine's. {@code fluid} is passed to the capability lookup; the
		 * native endpoint, when present, is asked instead.
		 */
		private @Nullable FluidHandler half(@Nullable Fluid fluid, boolean receiver) {
			// Checked before any capability lookup, so unreadable staging short-circuits both
			// halves.
			if (!this.journal.staging.readable(this.machine)) return null;
			FluidHandler handler;
			if (this.nativeEndpoint != null) {
				OwnedFluidPort port = this.nativeEndpoint.nativeFluidPort(this.pos, this.level.getBlockState(this.pos), this.side);
				handler = port == null ? null
					: port.as(FluidHandler.class, receiver ? NtmCapabilities.CapRole.FLUID_IN : NtmCapabilities.CapRole.FLUID_OUT);
			} else handler = resolve(this.level, this.pos, this.side, fluid, receiver);
			// Rejects a half found at this position that belongs to another machine, so staging
			// never runs against a handler it does not own.
			return OwnedFluidStaging.sameHalf(handler, this.machine) ? handler : null;
		}

		@Override public int size() { return this.tanks().tankCount(); }

		@Override public FluidResource getResource(int index) {
			FluidTankAccess tanks = this.tanks();
			if (index >= tanks.tankCount()) return FluidResource.EMPTY;
			return FluidResource.of(this.journal.staging.resource(tanks, index));
		}

		@Override public long getAmountAsLong(int index) {
			FluidTankAccess tanks = this.tanks();
			return index >= tanks.tankCount() ? 0 : this.journal.staging.amountMb(tanks, index);
		}

		@Override public long getCapacityAsLong(int index, FluidResource resource) {
			FluidTankAccess tanks = this.tanks();
			// Only component-free resources have capacity; any resource with a components patch
			// gets 0.
			return index < tanks.tankCount() && resource.getComponentsPatch().isEmpty()
				? this.journal.staging.capacityMb(tanks, index) : 0;
		}

		@Override public boolean isValid(int index, FluidResource resource) {
			FluidTankAccess tanks = this.tanks();
			// Empty or component-bearing resources are never valid, and a resource counts as valid
			// only if staging would take more than 0 mB into this tank.
			if (index >= tanks.tankCount() || resource.isEmpty() || !resource.getComponentsPatch().isEmpty()) return false;
			return this.journal.staging.insertableMb(this.half(resource.getFluid(), true),
				tanks, index, resource.getFluid()
			) > 0
				;
		}

		@Override public int insert(int index, FluidResource resource, int amount, TransactionContext tx) {
			FluidTankAccess tanks = this.tanks();
			if (index >= tanks.tankCount() || !resource.getComponentsPatch().isEmpty()) return 0;
			Fluid fluid = resource.getFluid();
			FluidHandler receiver = this.half(fluid, true);
			if (receiver == null) return 0;
			// Snapshot before staging changes so the transaction can revert it; a call rejected
			// above takes no snapshot.
			this.journal.updateSnapshots(tx);
			return (int) this.journal.staging.stageInsert(receiver, tanks, index, fluid, amount);
		}

		@Override public int extract(int index, FluidResource resource, int amount, TransactionContext tx) {
			FluidTankAccess tanks = this.tanks();
			if (index >= tanks.tankCount() || !resource.getComponentsPatch().isEmpty()) return 0;
			Fluid fluid = resource.getFluid();
			FluidHandler provider = this.half(fluid, false);
			if (provider == null) return 0;
			this.journal.updateSnapshots(tx);
			return (int) this.journal.staging.stageExtract(provider, tanks, index, fluid, amount);
		}
	}

	/**
	 * A host's {@link Binding}, held once per host, keeping its faces by {@code long(pos)} + {@link Direction#ordinal()}
	 * (the null side at 6).
	 */
	private static final class Faces implements Binding {

		/** Slot for the null side. */
		private static final int NULL_SIDE = 6;

		private final Long2ObjectOpenHashMap<Face[]> faces = new Long2ObjectOpenHashMap<>();
		/** While set, new faces are not armed. */
		private boolean severed;

		/** The host's {@code Faces}, bound on first request. */
		static Faces of(BlockEntity host) {
			ForeignBridges bridges = ForeignBridges.of(host);
			// Search from the newest binding.
			ArrayList<Binding> issued = bridges.bindings();
			// Returns the newest Faces bound to the host, so a host keeps one Faces after its
			// first request.
			if (issued != null) for (int i = issued.size() - 1; i >= 0; i--)
				if (issued.get(i) instanceof Faces held) return held;
			Faces created = new Faces();
			bridges.bind(created);
			return created;
		}

		/**
		 * The face of {@code machine} at (pos, side). The existing face is reused while the same machine
		 * holds the slot; otherwise it is disarmed and replaced by a fresh face on the machine's journal,
		 * armed unless {@link #severed}.
		 */
		OwnedFluidHandler issue(
			BlockEntity host, Level level, BlockPos pos, @Nullable Direction side,
			OwnedFluidPort machine, @Nullable NativeFluidPortEndpoint nativeEndpoint
		) {
			// One row of 7 per position: Direction ordinals 0-5, plus slot 6 for the null side.
			// Side UP (ordinal 1) uses row[1]; null uses row[6].
			Face[] row = this.faces.computeIfAbsent(pos.asLong(), l -> new Face[7]);
			int index = side == null ? NULL_SIDE : side.ordinal();
			Face face = row[index];
			// Compared by identity; the same machine keeps its existing handler, so holders of it
			// stay valid.
			if (face != null && face.machine == machine) return face.handler;
			// While severed, sever() has already disarmed every face and faces added since were
			// never armed, so disarming again is skipped.
			if (face != null && !this.severed) disarm(face);
			// The position is stored, so an immutable copy is kept in case a mutable BlockPos was
			// passed.
			row[index] = face = new Face(
				OwnedFluidPort.journal(machine, Journal.class, Journal::new), level, pos.immutable(), side,
				machine, nativeEndpoint, CellFaces.remote(level, host, pos)
			);
			// A face added while severed stays unarmed until rearm arms every face in the map.
			if (!this.severed) arm(face);
			return face.handler;
		}

		@Override public void sever() {
			this.severed = true;
			// Faces stay in the map, so rearm can arm the same faces again.
			for (Face[] row : this.faces.values())
				for (Face face : row)
					if (face != null) disarm(face);
		}

		@Override public void rearm(BlockEntity be) {
			this.severed = false;
			for (Face[] row : this.faces.values())
				for (Face face : row)
					if (face != null) arm(face);
		}

		/** Files a remote face with its cell, then joins the journal if the cell is live. */
		private static void arm(Face face) {
			// Filing reports whether the cell is live; a face in a suspended cell stays off the
			// journal until cellResumed.
			if (face.remote)
				face.cellLive = CellFaces.of(face.level).file(face.pos, face);
			if (face.cellLive) face.journal.join(face);
		}

		/** Leaves the journal and, for a remote face, the cell. */
		private static void disarm(Face face) {
			face.journal.leave(face);
			if (face.remote)
				CellFaces.of(face.level).leave(face.pos, face);
		}
	}
}
