/*
 * Adapts machines with an owned energy port to Fabric energy storage, side by side. wrap sends
 * unsided queries and other block entities to the wrapped projection and gives the rest a
 * MachineFace from a per-machine Faces binding. Each face delegates to a Port, and all ports over
 * the same owner and buffers share one MachineStaging, a snapshot participant that stages energy
 * changes inside a Fabric transaction, restores them on abort and commits once after the outermost
 * commit. Severing a binding points faces at EnergyStorage.EMPTY and rearming points them back, so
 * a face handed out stays the same object across both.
 */
package com.cytavo.fabric.capability;

import com.hbm.api.energymk2.EnergyConversion;
import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.api.energymk2.MixedEnergyPlan;
import com.hbm.api.energymk2.MixedEnergyQuota;
import com.hbm.api.energymk2.PowerNetwork;
import com.hbm.capability.Binding;
import com.hbm.capability.ForeignBridges;
import com.hbm.capability.MachineCaps;
import com.hbm.capability.NtmCapabilities;
import com.hbm.platform.NtmEnergyFace;
import com.cytavo.capability.OwnedEnergyPort;
import com.cytavo.capability.OwnedEnergyStaging;

import java.util.ArrayList;
import java.util.function.BiFunction;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

import team.reborn.energy.api.EnergyStorage;

public final class CursedFabricEnergyFaces {
    private CursedFabricEnergyFaces() { }

    /// Wrap an energy projection: machines with an owned energy port get a per-side face that stages
    /// inserts and extracts; everything else falls through to the projection
    public static BiFunction<BlockEntity,@Nullable Direction,@Nullable EnergyStorage> wrap(BiFunction<BlockEntity,@Nullable Direction,@Nullable EnergyStorage> projection) {
        return (be,side) -> {
            // Only an EnergyHandler whose OwnedEnergyStaging.portOf is non-null takes the staged
            // path.
            OwnedEnergyPort storage = be instanceof EnergyHandler handler ? OwnedEnergyStaging.portOf(handler) : null;
            if (side == null || storage == null)
                return projection.apply(be,side);
            EnergyHandler handler = (EnergyHandler)be;
            int bits = MachineCaps.declaredDomains(be);
            // A side needs both the per-side role and the matching domain bit, bit 1 for input and
            // bit 2 for output; with bits = 2 and POWER_IN accepted, receiver stays null and the
            // face can only give energy.
            EnergyHandler receiver = MachineCaps.accepts(be,side,NtmCapabilities.CapRole.POWER_IN) && (bits & 1) != 0 ? handler : null;
            EnergyHandler provider = MachineCaps.accepts(be,side,NtmCapabilities.CapRole.POWER_OUT) && (bits & 2) != 0 ? handler : null;
            // When neither direction applies the side exposes no storage, not the projection.
            return receiver == null && provider == null ? null : Faces.of(be).face(storage,be.getBlockPos(),side,receiver,provider);
        };
    }

    /// One machine's per-side face set
    ///
    /// Each side gets its own port while every port draws on the machine's one staging
    private static final class Faces implements Binding {
        private final Port[] bySide = new Port[6];
        private boolean severed;

        /**
         * Searches the bindings from newest to oldest and reuses the first Faces found, so a
         * machine keeps one set of ports; a null list or no match binds a new one.
         */
        static Faces of(BlockEntity be) {
            ForeignBridges bridges = ForeignBridges.of(be);
            ArrayList<Binding> issued = bridges.bindings();
            if (issued != null) for (int i = issued.size() - 1;i >= 0;i--)
                if (issued.get(i) instanceof Faces held) return held;
            Faces created = new Faces();
            bridges.bind(created);
            return created;
        }

        MachineFace face(OwnedEnergyPort storage,BlockPos pos,Direction side,@Nullable EnergyHandler receiver,@Nullable EnergyHandler provider) {
            Port port = bySide[side.ordinal()];
            // A cached port is reused only if storage, receiver and provider are the same
            // instances; otherwise the old port leaves its staging, which points its face at
            // EMPTY, and a new port with a new face takes the slot, so faces handed out earlier
            // for this side stop carrying energy.
            if (port != null && port.storage == storage && port.receiver == receiver && port.provider == provider)
                return port.face;
            if (port != null) port.staging.leave(port);
            bySide[side.ordinal()] = port = new Port(MachineStaging.of(storage),storage,pos,side,receiver,provider);
            // While severed the new port is not joined and its face stays EMPTY until rearm joins
            // every port.
            if (!severed) port.staging.join(port);
            return port.face;
        }

        @Override
        public void sever() {
            severed = true;
            for (Port port : bySide)
                if (port != null) port.staging.leave(port);
        }

        @Override
        public void rearm(BlockEntity be) {
            severed = false;
            for (Port port : bySide)
                if (port != null) port.staging.join(port);
        }
    }

    /// One machine's shared staging, used by every port on the same buffers
    ///
    /// The staged FE change is snapshotted here and committed once at the end of the outer transaction
    private static final class MachineStaging extends SnapshotParticipant<OwnedEnergyStaging.Saved> implements Binding {
        private final OwnedEnergyStaging staging;
        private final BlockEntity be;
        private final ArrayList<Port> ports = new ArrayList<>(2);
        private boolean severed;

        private MachineStaging(OwnedEnergyPort storage) {
            staging = new OwnedEnergyStaging(storage);
            be = staging.owner();
        }

        /**
         * One staging per owner and buffer set, kept in ForeignBridges.energy, so ports on every
         * side share the same staged amount.
         */
        static MachineStaging of(OwnedEnergyPort storage) {
            ForeignBridges bridges = ForeignBridges.of(storage.storageOwner());
            if (bridges.energy(storage.storageBuffers()) instanceof MachineStaging held) return held;
            MachineStaging staging = new MachineStaging(storage);
            bridges.energy(storage.storageBuffers(),staging);
            return staging;
        }

        /**
         * join lists the port even while severed but only wires its face when not, so rearm can
         * restore it; leave both unlists the port and empties its face.
         */
        void join(Port port) {
            ports.add(port);
            if (!severed) port.face.backing = port;
        }

        void leave(Port port) {
            ports.remove(port);
            port.face.backing = EnergyStorage.EMPTY;
        }

        @Override
        public void sever() {
            // Unlike Faces.sever this keeps the ports listed and only empties their faces.
            severed = true;
            for (int i = 0;i < ports.size();i++) ports.get(i).face.backing = EnergyStorage.EMPTY;
        }

        @Override
        public void rearm(BlockEntity owner) {
            severed = false;
            for (int i = 0;i < ports.size();i++) {
                Port port = ports.get(i);
                port.face.backing = port;
            }
        }

        private int slot(@Nullable MixedEnergyPlan plan,BlockPos pos,Direction side,boolean toForeign) {
            // -1 means no plan, and then the stage methods reserve no quota.
            return plan == null ? -1 : plan.slot(pos.asLong(),side,toForeign);
        }

        private @Nullable MixedEnergyPlan plan(BlockPos pos) {
            return be.getLevel() instanceof ServerLevel level ? PowerNetwork.planAt(level,pos) : null;
        }

        /**
         * Fabric calls createSnapshot when updateSnapshots first runs in a transaction,
         * readSnapshot when that transaction aborts and onFinalCommit after the outermost commit,
         * so staged changes reach the machine only then.
         */
        @Override
        protected OwnedEnergyStaging.Saved createSnapshot() { return staging.save(); }

        @Override
        protected void readSnapshot(OwnedEnergyStaging.Saved snapshot) { staging.restore(snapshot); }

        @Override
        protected void onFinalCommit() { staging.commit(); }

        /**
         * The cap from insertableFe can shrink again through the network quota when the plan has a
         * slot for this side: maxFe 1000 with 600 insertable and a reserve result of 400 stages
         * and returns 400. The plan lookup is skipped when nothing fits.
         */
        long stageInsert(long maxFe,EnergyHandler receiver,BlockPos pos,Direction side,TransactionContext transaction) {
            long fits = staging.insertableFe(maxFe,receiver);
            MixedEnergyPlan plan = fits <= 0 ? null : plan(pos);
            int slot = slot(plan,pos,side,false);
            long[] reserved = {0};
            if (slot >= 0) fits = MixedEnergyQuota.reserve(plan,slot,fits,EnergyConversion.feQuantum(),transaction,reserved);
            if (fits <= 0) return 0;
            // The snapshot is taken before staging so an abort can undo it; a zero result returns
            // earlier and never enrols in the transaction.
            updateSnapshots(transaction);
            staging.stageInsert(fits,receiver);
            return fits;
        }

        long stageExtract(long maxFe,EnergyHandler provider,BlockPos pos,Direction side,TransactionContext transaction) {
            // Mirrors stageInsert, with the extractable cap and toForeign set for the plan slot.
            long gives = staging.extractableFe(maxFe,provider);
            MixedEnergyPlan plan = gives <= 0 ? null : plan(pos);
            int slot = slot(plan,pos,side,true);
            long[] reserved = {0};
            if (slot >= 0) gives = MixedEnergyQuota.reserve(plan,slot,gives,EnergyConversion.feQuantum(),transaction,reserved);
            if (gives <= 0) return 0;
            updateSnapshots(transaction);
            staging.stageExtract(gives,provider);
            return gives;
        }
    }

    private static final class Port implements EnergyStorage {
        final MachineFace face = new MachineFace();
        final MachineStaging staging;
        final OwnedEnergyPort storage;
        final @Nullable EnergyHandler receiver;
        final @Nullable EnergyHandler provider;
        private final @Nullable OwnedEnergyPort receiverPort;
        private final @Nullable OwnedEnergyPort providerPort;
        private final BlockPos pos;
        private final Direction side;

        Port(MachineStaging staging,OwnedEnergyPort storage,BlockPos pos,Direction side,@Nullable EnergyHandler receiver,@Nullable EnergyHandler provider) {
            this.staging = staging;
            this.storage = storage;
            this.pos = pos;
            this.side = side;
            this.receiver = receiver;
            this.provider = provider;
            // The port views are captured once; live() compares them with the handlers later, and
            // a mismatch makes the port report no support, zero amount and move nothing.
            receiverPort = OwnedEnergyStaging.portOf(receiver);
            providerPort = OwnedEnergyStaging.portOf(provider);
        }

        boolean live() { return OwnedEnergyStaging.sameView(receiver,receiverPort) && OwnedEnergyStaging.sameView(provider,providerPort); }

        @Override public boolean supportsInsertion() { return receiver != null && live(); }

        @Override public boolean supportsExtraction() { return provider != null && live(); }

        @Override
        public long insert(long maxAmount,TransactionContext transaction) {
            if (maxAmount <= 0 || receiver == null || !live()) return 0;
            return staging.stageInsert(maxAmount,receiver,pos,side,transaction);
        }

        @Override
        public long extract(long maxAmount,TransactionContext transaction) {
            if (maxAmount <= 0 || provider == null || !live()) return 0;
            return staging.stageExtract(maxAmount,provider,pos,side,transaction);
        }

        /**
         * Amount and capacity come from the shared staging, so every live port of a machine
         * reports the same figures.
         */
        @Override public long getAmount() { return live() ? staging.staging.amountFe() : 0; }

        @Override public long getCapacity() { return live() ? staging.staging.capacityFe() : 0; }
    }

    private static final class MachineFace implements EnergyStorage,NtmEnergyFace {
        /**
         * Starts as EMPTY, so a face answers nothing until its port joins a staging that is not
         * severed.
         */
        private EnergyStorage backing = EnergyStorage.EMPTY;

        @Override public boolean supportsInsertion() { return backing.supportsInsertion(); }
        @Override public boolean supportsExtraction() { return backing.supportsExtraction(); }
        @Override public long insert(long maxAmount,TransactionContext transaction) { return backing.insert(maxAmount,transaction); }
        @Override public long extract(long maxAmount,TransactionContext transaction) { return backing.extract(maxAmount,transaction); }
        @Override public long getAmount() { return backing.getAmount(); }
        @Override public long getCapacity() { return backing.getCapacity(); }
    }
}
