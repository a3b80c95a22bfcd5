/*
 * Exposes a mod-owned energy port as a transactional NeoForge EnergyHandler. The public handler is
 * a thin shell whose view points either at a per-side Face or at the empty handler. A
 * per-block-entity Faces binding caches one Face per direction. A per-storage Journal shares one
 * OwnedEnergyStaging across all faces on that storage and snapshots it, so staged inserts and
 * extracts roll back on abort and are committed only at the root commit. Both Faces and Journal
 * act as Bindings: sever points their handlers at the empty view, rearm restores it, and handlers
 * already given out go inert rather than touching stale storage.
 */
package com.cytavo.neoforge.capability;

import com.hbm.api.energymk2.EnergyConversion;
import com.hbm.api.energymk2.MixedEnergyPlan;
import com.hbm.api.energymk2.MixedEnergyQuota;
import com.hbm.api.energymk2.PowerNetwork;
import com.hbm.capability.Binding;
import com.hbm.capability.ForeignBridges;
import com.cytavo.capability.OwnedEnergyPort;
import com.cytavo.capability.OwnedEnergyStaging;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.energy.EmptyEnergyHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

public final class OwnedEnergyHandler implements EnergyHandler {
	/**
	 * Starts empty, and stays empty until a Journal joins the owning Face while unsevered.
	 */
	private EnergyHandler view = EmptyEnergyHandler.INSTANCE;

	private OwnedEnergyHandler() {}

	static OwnedEnergyHandler of(OwnedEnergyPort storage, BlockEntity be,
								 com.hbm.api.energymk2.@Nullable EnergyHandler receiver,
								 com.hbm.api.energymk2.@Nullable EnergyHandler provider, Direction side) {
		// The same handler instance comes back for a side as long as storage, receiver and
		// provider are identical objects.
		return Faces.of(be).issue(storage, be, receiver, provider, side);
	}

	@Override
	public long getAmountAsLong() {
		return view.getAmountAsLong();
	}

	@Override
	public long getCapacityAsLong() {
		return view.getCapacityAsLong();
	}

	@Override
	public int insert(int amount, TransactionContext transaction) {
		// Negative amounts are rejected here, before delegation, so even the empty view cannot
		// receive one.
		TransferPreconditions.checkNonNegative(amount);
		return view.insert(amount, transaction);
	}

	@Override
	public int extract(int amount, TransactionContext transaction) {
		TransferPreconditions.checkNonNegative(amount);
		return view.extract(amount, transaction);
	}

	/**
	 * Holds the real per-side logic; outside callers only reach it through its handler's view
	 * field.
	 */
	private static final class Face implements EnergyHandler {
		final OwnedEnergyHandler handler = new OwnedEnergyHandler();
		final Journal journal;
		final OwnedEnergyPort storage;
		final com.hbm.api.energymk2.@Nullable EnergyHandler receiver, provider;
		private final @Nullable OwnedEnergyPort receiverPort, providerPort;
		private final BlockEntity be;
		private final BlockPos face;
		private final Direction side;

		Face(Journal journal, OwnedEnergyPort storage,
			 BlockEntity be, com.hbm.api.energymk2.@Nullable EnergyHandler receiver, com.hbm.api.energymk2.@Nullable EnergyHandler provider, Direction side) {
			this.journal = journal; this.storage = storage;
			this.receiver = receiver; this.provider = provider;
			// Ports are captured at construction so that live can later detect whether the
			// receiver or provider now maps to a different port.
			this.receiverPort = OwnedEnergyStaging.portOf(receiver);
			this.providerPort = OwnedEnergyStaging.portOf(provider);
			this.be = be; this.face = be.getBlockPos(); this.side = side;
		}

		private @Nullable MixedEnergyPlan plan() {
			// Only server levels have a network plan; on a client level the result is null and no
			// quota applies.
			return be.getLevel() instanceof ServerLevel level
					? PowerNetwork.planAt(level, face) : null;
		}

		private boolean live() {
			// When either handler no longer matches its captured port, the face reports zero
			// amount and capacity and moves nothing.
			return OwnedEnergyStaging.sameView(receiver, receiverPort)
					&& OwnedEnergyStaging.sameView(provider, providerPort);
		}

		@Override
		public long getAmountAsLong() {
			return live() ? journal.staging.amountFe() : 0L;
		}

		@Override
		public long getCapacityAsLong() {
			return live() ? journal.staging.capacityFe() : 0L;
		}

		@Override
		public int insert(int amount, TransactionContext transaction) {
			if (receiver == null || !live()) return 0;
			// The staging's limit for this receiver comes first; a plan is looked up only when
			// something fits.
			long fits = journal.staging.insertableFe(amount, receiver);
			MixedEnergyPlan plan = fits > 0L ? plan() : null;
			// The slot is -1 when there is no plan or when the plan has no slot for this face and
			// side; in that case the quota step is skipped and fits stands.
			int slot = plan == null ? -1 : plan.slot(face.asLong(), side, false);
			long[] reserved = { 0L };
			if (slot >= 0)
				fits = MixedEnergyQuota.reserve(plan, slot, fits,
						EnergyConversion.feQuantum(), transaction, reserved);
			if (fits <= 0L) return 0;
			// Snapshots must be recorded before staging changes, so that an aborted transaction
			// restores the staging exactly.
			journal.updateSnapshots(transaction);
			journal.staging.stageInsert(fits, receiver);
			return (int)fits;
		}

		@Override
		public int extract(int amount, TransactionContext transaction) {
			if (provider == null || !live()) return 0;
			long gives = journal.staging.extractableFe(amount, provider);
			MixedEnergyPlan plan = gives > 0L ? plan() : null;
			// Same steps as insert, with the plan slot looked up for the outgoing direction.
			int slot = plan == null ? -1 : plan.slot(face.asLong(), side, true);
			long[] reserved = { 0L };
			if (slot >= 0)
				gives = MixedEnergyQuota.reserve(plan, slot, gives,
						EnergyConversion.feQuantum(), transaction, reserved);
			if (gives <= 0L) return 0;
			journal.updateSnapshots(transaction);
			journal.staging.stageExtract(gives, provider);
			return (int)gives;
		}
	}

	private static final class Faces implements Binding {
		private final Face[] bySide = new Face[6];
		private boolean severed;

		/**
		 * One Faces is kept per block entity: bindings are scanned newest-first and the first
		 * Faces found is reused, otherwise a new one is bound.
		 */
		static Faces of(BlockEntity be) {
			ForeignBridges bridges = ForeignBridges.of(be);
			ArrayList<Binding> issued = bridges.bindings();
			if (issued != null)
				for (int i = issued.size() - 1; i >= 0; i--)
					if (issued.get(i) instanceof Faces held) return held;
			Faces created = new Faces();
			bridges.bind(created);
			return created;
		}

		OwnedEnergyHandler issue(OwnedEnergyPort storage, BlockEntity be,
								 com.hbm.api.energymk2.@Nullable EnergyHandler receiver, com.hbm.api.energymk2.@Nullable EnergyHandler provider, Direction side) {
			Face face = bySide[side.ordinal()];
			// The cached face is replaced whenever storage, receiver or provider changes identity;
			// leaving the old face's journal empties any handler already given out for it.
			if (face == null || face.storage != storage
					|| face.receiver != receiver || face.provider != provider) {
				if (face != null) face.journal.leave(face);
				bySide[side.ordinal()] = face =
						new Face(Journal.of(storage), storage, be, receiver, provider, side);
				// While severed, a new face is only cached; rearm joins it later along with the
				// others.
				if (!severed) face.journal.join(face);
			}
			return face.handler;
		}

		@Override
		public void sever() {
			severed = true;
			// Leaving removes each face from its journal, so rearm must rejoin them.
			for (Face face : bySide)
				if (face != null) face.journal.leave(face);
		}

		@Override
		public void rearm(BlockEntity be) {
			severed = false;
			for (Face face : bySide)
				if (face != null) face.journal.join(face);
		}
	}

	private static final class Journal extends SnapshotJournal<OwnedEnergyStaging.Saved> implements Binding {
		/**
		 * The faces sharing this storage, across sides and block entities; they stay listed across
		 * the journal's own sever.
		 */
		private final ArrayList<Face> faces = new ArrayList<>(2);
		private final OwnedEnergyStaging staging;
		private boolean severed;

		private Journal(OwnedEnergyPort storage) {
			this.staging = new OwnedEnergyStaging(storage);
		}

		static Journal of(OwnedEnergyPort storage) {
			// One Journal is kept per storage-buffer key on the storage owner's bridges, so every
			// face over the same buffers shares one staging and one snapshot history.
			ForeignBridges bridges = ForeignBridges.of(storage.storageOwner());
			if (bridges.energy(storage.storageBuffers()) instanceof Journal held) return held;
			Journal journal = new Journal(storage);
			bridges.energy(storage.storageBuffers(), journal);
			return journal;
		}

		void join(Face face) {
			faces.add(face);
			// A face that joins while the journal is severed is listed but stays on the empty view
			// until rearm.
			if (!severed) face.handler.view = face;
		}

		void leave(Face face) {
			faces.remove(face);
			// Leaving always empties the view, whether or not the journal is severed.
			face.handler.view = EmptyEnergyHandler.INSTANCE;
		}

		@Override
		public void sever() {
			// Unlike leave, sever keeps the faces listed so that rearm can restore exactly the
			// same set.
			severed = true;
			for (int i = 0; i < faces.size(); i++) {
				faces.get(i).handler.view = EmptyEnergyHandler.INSTANCE;
			}
		}

		@Override
		public void rearm(BlockEntity be) {
			severed = false;
			for (int i = 0; i < faces.size(); i++) {
				Face face = faces.get(i);
				face.handler.view = face;
			}
		}

		@Override
		protected OwnedEnergyStaging.Saved createSnapshot() {
			return staging.save();
		}

		@Override
		protected void revertToSnapshot(OwnedEnergyStaging.Saved snapshot) {
			staging.restore(snapshot);
		}

		@Override
		protected void onRootCommit(OwnedEnergyStaging.Saved originalState) {
			// Staged changes reach storage only here, when the outermost transaction commits;
			// nested commits keep the changes staged.
			staging.commit();
		}
	}
}
