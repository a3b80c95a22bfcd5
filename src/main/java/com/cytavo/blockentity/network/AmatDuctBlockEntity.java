/*
 * Keeps one duct cell's fluid tint and a non-negative long credit, registers that cell as a node
 * in the level's AmatGraph, and mirrors the network's current charge to clients as sync unit 0. On
 * graph load it mints a one-time seed credit if no neighbouring cell is in the graph, then
 * attaches its node, syncs the tint and redraws. Each server tick reads the network's charge from
 * AmatGraph and, when it changes, marks unit 0 dirty and pushes it to tracking players. Sync state
 * is a dirty bitmask plus a published-version and sent-version pair: a snapshot is rebuilt only
 * when bit 1 is dirty, and it is sent only when the version moved. Loading accepts either a saved
 * sync blob with a revision prefix or, on a replay server, a recorded frame that replaces the
 * normal load.
 */
package com.cytavo.blockentity.network;

import com.hbm.api.fluidmk2.FluidPipeTintData;
import com.hbm.api.fluidmk2.PipeData;
import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blockentity.GraphResident;
import com.hbm.blockentity.Synced;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.NodeNetwork;
import com.hbm.uninos.graph.PhysicalGraph;
import com.cytavo.blocks.CursedBlockEntities;
import com.mojang.serialization.Codec;

import java.nio.ByteBuffer;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** One-cell AMAT duct block entity: tint and sync endpoint. Flow lives in {@link AmatGraph}; this block entity gives
 * the block its graph cell and owns its credit. */
public class AmatDuctBlockEntity extends BlockEntity implements BlockEntityTicks, GraphResident, Synced,
        com.hbm.packet.SyncUnitSchema,AmatChargeOwner {
    /**
     * Compared by identity in fluid(Fluid) and attach, so any other Fluid instance counts as a
     * change.
     */
    private Fluid fluid = Fluids.EMPTY;
    /** Credit owned by this duct. */
    private long credit;
    /** Once-only guard so a reload cannot mint the isolated seed credit again. */
    private boolean published;
    /** Charge currently present in this duct's network; accessed from graph and tick code. */
    private volatile long networkPower;
    /** Sync/schema state. */
    private int hbm$syncDirty=3;
    /**
     * Incremented each time a new snapshot object is published; a send is skipped while the sent
     * version below equals it.
     */
    private int hbm$syncVersion;
    private int hbm$syncSentVersion;
    private boolean hbm$syncBound;
    /**
     * Starts true and is set false once no player tracks the position; the pack methods return
     * early while it is false.
     */
    private boolean hbm$syncWatched=true;
    /**
     * Set after a table refresh so that losing all trackers evicts the table entry exactly once.
     */
    private boolean hbm$syncedOnce;
    /**
     * Cached update tag, reused only while its recorded version still equals the published
     * version.
     */
    private net.minecraft.nbt.CompoundTag hbm$syncInitial;
    private int hbm$syncInitialVersion;
    private long hbm$syncUnits;
    /**
     * Last applied client revision; a negative value means the initial tag did not match the
     * units, and staleness checks use its absolute value.
     */
    private long hbm$syncClientUnitRevision;
    /**
     * Created lazily on first publish, capture or recorded load; releaseSync nulls it again.
     */
    private com.hbm.packet.SyncUnitState hbm$syncUnitState;
    /**
     * Non-null only while this entity holds a retain on the sync wire, which releaseSync gives
     * back.
     */
    private com.hbm.packet.SyncUnitState.Snapshot hbm$syncPublishedUnits;

    public AmatDuctBlockEntity(BlockPos pos, BlockState state) {
        this(CursedBlockEntities.AMAT_DUCT.get(), pos, state);
    }

    protected AmatDuctBlockEntity(net.minecraft.world.level.block.entity.BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public Fluid fluid() { return fluid; }
    /** Owned credit. */
    @Override
    public long credit() { return credit; }
    /** Current power of this duct's network. */
    public long networkPower() { return networkPower; }
    /** Adds credit; negative amounts are rejected. */
    void addCredit(long amount){
        // Zero returns before marking the chunk; Math.addExact throws ArithmeticException on
        // overflow, leaving credit unchanged.
        if (amount < 0) throw new IllegalArgumentException("Negative charged-duct credit");
        if (amount == 0) return;
        credit=Math.addExact(credit,amount);
        markChanged();
    }
    /** Removes credit; amounts below zero or above the held credit are rejected. */
    @Override
    public void consumeCredit(long amount){
        // The upper bound keeps credit from going below zero: with 1000 held, consuming 400 leaves
        // 600, while consuming 1200 throws.
        if (amount < 0 || amount > credit) throw new IllegalArgumentException("Invalid charged-duct debit");
        if (amount == 0) return;
        credit -= amount;
        markChanged();
    }

    /**
     * Retints the cell and, on the server, reattaches its graph node and redraws it. Returns false when the fluid is
     * unchanged.
     */
    public boolean fluid(Fluid fluid) {
        // Same instance returns false with no graph work; off the server only the field and the
        // save mark change.
        if (this.fluid == fluid) return false;
        this.fluid = fluid;
        markChanged();
        if (level instanceof ServerLevel server) {
            // Attaching first replaces a node still carrying the old fluid before the tint is sent
            // and neighbours are refreshed.
            attach(server);
            FluidPipeTintData.sync(server, worldPosition, this.fluid);
            PhysicalGraph.redraw(getBlockState(), server, worldPosition);
            PhysicalGraph.refreshAround(server, worldPosition);
        }
        return true;
    }

    /** Install or reattach this BE's node. This BE is authoritative on a fluid mismatch: a node carrying another
     * fluid is removed and replaced. */
    private void attach(ServerLevel server) {
        LevelNodeGraph<PipeData> graph = AmatGraph.get(server);
        long pos = worldPosition.asLong();
        PipeData present = graph.dataAt(pos);
        // A node with the same fluid is kept as is; only a mismatch is removed, so the check on
        // the next line then adds a fresh node.
        if (present != null && present.fluid() != fluid) graph.removeNode(pos);
        if (graph.dataAt(pos) == null) graph.addNode(pos, new PipeData(fluid), 63);
        NodeNetwork<PipeData> network = graph.networkAt(pos);
        // The attachment field of the network that now holds this cell is cleared after every
        // attach.
        if (network != null) network.attachment = null;
    }

    @Override
    public void onGraphLoad(ServerLevel level) {
        LevelNodeGraph<PipeData> graph = AmatGraph.get(level);
        // The flag is not saved but loadAdditional sets it, so only a duct that was never loaded
        // from data can reach the seed step.
        if (!published) {
            published = true;
            boolean alone = true;
            // Checks all six neighbours; any neighbouring cell in the graph cancels the seed, so
            // placing a lone duct adds 1000 credit and placing one beside an existing duct adds
            // none.
            for (Direction side : Direction.VALUES) {
                if (graph.containsCell(worldPosition.relative(side).asLong())) { alone = false; break; }
            }
            if (alone) addCredit(1_000L);
        }
        attach(level);
        FluidPipeTintData.sync(level, worldPosition, fluid);
        PhysicalGraph.redraw(getBlockState(), level, worldPosition);
        PhysicalGraph.refreshAround(level, worldPosition);
    }

    @Override
    public void onGraphDetach(ServerLevel level) {
        // loaded may return null, in which case there is no node to remove.
        var graph = AmatGraph.TYPE.loaded(level);
        if (graph != null) graph.removeNode(worldPosition.asLong());
    }

    @Override
    public void tickServer() {
        // Reads through loaded, not get; a missing graph or network gives a charge of 0.
        var graph = AmatGraph.TYPE.loaded((ServerLevel) level);
        NodeNetwork<PipeData> network = graph == null ? null : graph.networkAt(worldPosition.asLong());
        long next = network == null ? 0L : AmatGraph.credit((ServerLevel) level, network);
        // Only a change is sent: going from 0 to 500 marks every dirty bit (-1) and unit bit 1,
        // then pushes to trackers, while unchanged ticks send nothing.
        if (networkPower != next) {
            networkPower = next;
            syncUnitsChanged(-1, 1L);
            networkPackNTTracking();
        }
    }

    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
        super.saveAdditional(output);
        // Stored by registry name.
        output.store("fluid", BuiltInRegistries.FLUID.byNameCodec(), fluid);
        // networkPower is not saved; the first server tick recomputes it from the graph.
        output.putLong("credit",credit);
    }

    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
        super.loadAdditional(input);
        // A missing or unreadable fluid entry falls back to EMPTY.
        fluid = input.read("fluid", BuiltInRegistries.FLUID.byNameCodec()).orElse(Fluids.EMPTY);
        // A missing credit reads as 0; a stored negative value fails the load.
        credit=input.getLongOr("credit",0);
        if (credit<0) throw new IllegalArgumentException("Negative saved charged-duct credit");
        // A loaded duct has already been published, so the isolated seed credit is not minted again.
        published=true;
    }

    // -----------------------------------------------------------------------
    // Sync unit 0: network power as one long
    // -----------------------------------------------------------------------

    private static final int AMAT_DUCT_UNITS=1<<0;

    /**
     * Bit 0 is the only unit, so any unit mask is reduced to 1 or 0.
     */
    @Override public long syncUnitMask() { return AMAT_DUCT_UNITS; }

    @Override
    public void writeSyncUnit(int unit,io.netty.buffer.ByteBuf output) {
        // Unit 0 is exactly one 8-byte long; readSyncUnit must consume the same layout.
        if (unit!=0) throw new IllegalArgumentException("Unknown charged duct sync unit "+unit);
        output.writeLong(networkPower);
    }

    @Override
    public void readSyncUnit(int unit,io.netty.buffer.ByteBuf input) {
        if (unit!=0) throw new IllegalArgumentException("Unknown charged duct sync unit "+unit);
        // A negative value raises an error instead of returning normally.
        networkPower=input.readLong();
        if (networkPower<0) throw new IllegalArgumentException("Invalid charged duct power sync");
    }

    // -----------------------------------------------------------------------
    // Synced snapshots
    // -----------------------------------------------------------------------

    /** True once the sync fields are bound. */
    @Override
    public final boolean syncBound() { return hbm$syncBound; }

    /** Records the kinds that must rebuild before any encode. */
    @Override
    public final void syncChanged(int dirty) {
        // Bit 1 marks every unit of the schema; this class implements the schema, so the check
        // always passes.
        hbm$syncDirty|=dirty;
        if ((dirty&1)!=0 && this instanceof com.hbm.packet.SyncUnitSchema schema)
            hbm$syncUnits|=schema.syncUnitMask();
    }

    @Override
    public final void syncUnitsChanged(int dirty,long units) {
        // Requested units are masked to the schema, so units 3 become 1; without dirty bit 1 no
        // unit is recorded.
        if ((dirty&1)!=0 && this instanceof com.hbm.packet.SyncUnitSchema schema)
            hbm$syncUnits|=units&schema.syncUnitMask();
        hbm$syncDirty|=dirty;
    }

    /** Marks every sync part dirty. */
    public final void markSyncEvent() { hbm$syncDirty|=7; }

    @Override
    public final void bindSync(com.hbm.packet.SyncSource owner, int dirty) {
        // A block entity is always the root of its snapshot, so binding it under another source
        // always throws.
        throw new IllegalStateException(
                "A block entity cannot be another snapshot's child");
    }

    @Override
    public final void unbindSync(com.hbm.packet.SyncSource owner) {
        throw new IllegalStateException(
                "A block entity cannot be another snapshot's child");
    }

    /** Binds the sync fields once per block entity instance. */
    private void hbm$syncBind() {
        // Binds at most once; releaseSync clears the flag so a reused instance binds again.
        if (hbm$syncBound) return;
        com.hbm.packet.SyncBindings.bindFields(this);
        hbm$syncBound = true;
    }

    public void networkPackNT(int radius) {
        // Returns early when unwatched, when neither dirty bit 1 nor an unsent version exists, or
        // on the client.
        if (!hbm$syncWatched) return;
        if ((hbm$syncDirty&1)==0 && hbm$syncSentVersion==hbm$syncVersion) return;
        Level level = getLevel();
        if (level == null || level.isClientSide()) return;
        ServerLevel server = (ServerLevel) level;
        com.hbm.packet.SyncUnitState.Snapshot snapshot=hbm$syncGated(server);
        if (snapshot==null) return;
        // Remembered so hbm$syncGated can evict this table entry when trackers disappear.
        hbm$syncedOnce=true;
        // Passes the radius and, if this entity is an audience, that audience to the table
        // refresh.
        com.hbm.packet.BeSyncTable.refresh(snapshot,this,server,getBlockPos(),BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType()),radius,this instanceof com.hbm.packet.SyncAudience audience?audience:null);
    }

    public void networkPackNTTracking() {
        if (!hbm$syncWatched) return;
        // Same gates as networkPackNT, but sends straight to tracking players and does not touch
        // the table.
        if ((hbm$syncDirty&1)==0 && hbm$syncSentVersion==hbm$syncVersion) return;
        Level level = getLevel();
        if (level == null || level.isClientSide()) return;
        ServerLevel server = (ServerLevel) level;
        com.hbm.packet.SyncUnitState.Snapshot snapshot=hbm$syncGated(server);
        if (snapshot!=null)
            com.hbm.packet.PacketWire.sendSyncTracking(snapshot, server, getBlockPos(), BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType()));
    }

    /** Sends the current snapshot to tracking players even if it was already sent. */
    public final void syncToTracking() {
        Level level = getLevel();
        if (level == null || level.isClientSide()) return;
        ServerLevel server = (ServerLevel) level;
        // force skips only the sent-version check; with no tracking player nothing is sent.
        com.hbm.packet.SyncUnitState.Snapshot snapshot=hbm$syncGated(server,true);
        if (snapshot!=null)
            com.hbm.packet.PacketWire.sendSyncTracking(snapshot, server, getBlockPos(), BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType()));
    }

    /** Marks the chunk as needing a save. */
    public void markChanged() {
        // Every credit or fluid change routes here so the chunk is saved.
        com.hbm.util.ChunkUtil.markUnsaved(this);
    }

    /** Publishes changed units and returns the current snapshot; while replay relays a captured state, that state is
     * used as is. */
    private com.hbm.packet.SyncUnitState.Snapshot hbm$syncUnitSnapshot(com.hbm.packet.SyncUnitSchema schema) {
        hbm$syncBind();
        if (!hbm$syncRelays()) {
            // With dirty bit 1 clear the cached snapshot returns at once, leaving pending units
            // and bits untouched.
            if ((hbm$syncDirty&1)==0 && hbm$syncPublishedUnits!=null) return hbm$syncPublishedUnits;
            if (hbm$syncUnitState==null) hbm$syncUnitState=new com.hbm.packet.SyncUnitState(schema);
            // Publishes the pending unit bits, passing whether dirty bit 4 is set.
            hbm$syncUnitState.publish(hbm$syncUnits,(hbm$syncDirty&4)!=0);
        }
        hbm$syncUnits=0;
        // Clears bits 1 and 4 only; bit 2 stays for the update-tag path to clear.
        hbm$syncDirty&=~5;
        var current=hbm$syncUnitState.snapshot();
        // A new snapshot object bumps the version, e.g. 3 to 4, which lets the next pack send it;
        // the first one also takes the retain that releaseSync returns.
        if (hbm$syncPublishedUnits!=current) {
            if (hbm$syncPublishedUnits==null) com.hbm.packet.SyncWire.retain(this);
            hbm$syncPublishedUnits=current;
            hbm$syncVersion++;
        }
        return current;
    }

    private com.hbm.packet.SyncUnitState hbm$syncCapture(com.hbm.packet.SyncUnitSchema schema) {
        // Capture needs replay compatibility and either a client level or a server that is a
        // replay server; otherwise units are read directly.
        if (!com.hbm.packet.SyncWire.replayCompat()) return null;
        var level=getLevel();
        if (level==null||(!level.isClientSide()&&!(level.getServer() instanceof com.hbm.packet.WireReplayServer))) return null;
        if (hbm$syncUnitState==null) hbm$syncUnitState=new com.hbm.packet.SyncUnitState(schema);
        return hbm$syncUnitState;
    }

    private boolean hbm$syncRelays() {
        // Relaying applies only on the server, with a captured state present; then publishing is
        // skipped and the captured snapshot is used.
        return com.hbm.packet.SyncWire.replayCompat() && hbm$syncUnitState!=null && hbm$syncUnitState.captured()
                && !getLevel().isClientSide();
    }

    /** Returns the snapshot to send, or null when nobody tracks this position or nothing new was published. */
    private com.hbm.packet.SyncUnitState.Snapshot hbm$syncGated(net.minecraft.server.level.ServerLevel server) {
        return hbm$syncGated(server,false);
    }
    private com.hbm.packet.SyncUnitState.Snapshot hbm$syncGated(net.minecraft.server.level.ServerLevel server,boolean force) {
        if (this instanceof com.hbm.packet.SyncUnitSchema schema) {
            // No tracker means no snapshot is built, watching turns off and any table entry is
            // evicted.
            if (!com.hbm.packet.PacketWire.hasPlayersTracking(server,getBlockPos())) {
                syncWatching(false);
                if (hbm$syncedOnce) {
                    hbm$syncedOnce=false;
                    com.hbm.packet.BeSyncTable.evict(server,getBlockPos(),this);
                }
                return null;
            }
            var snapshot=hbm$syncUnitSnapshot(schema);
            // Unless forced, nothing is returned when the current version was already sent;
            // otherwise the version is recorded as sent.
            if (!force&&hbm$syncSentVersion==hbm$syncVersion) return null;
            hbm$syncSentVersion=hbm$syncVersion;
            return snapshot;
        }
        return null;
    }

    /** Releases sync state on removal. */
    private void hbm$syncRemove() {
        // Releasing first restores watched to true, then this call turns it off for the removed
        // entity.
        releaseSync();
        syncWatching(false);
    }

    public final void releaseSync() {
        if (this instanceof com.hbm.packet.BlobSynced b) b.syncBlob().release();
        // Zero lets applyUnitSync accept any positive revision afterwards.
        hbm$syncClientUnitRevision=0;
        // Stop scheduling revisions for a removed position.
        if (getLevel() instanceof ServerLevel s)
            com.hbm.packet.PacketWire.dropSyncPosition(s,getBlockPos(),this);
        if (getLevel() instanceof ServerLevel s) {
            hbm$syncedOnce=false;
            com.hbm.packet.BeSyncTable.evict(s,getBlockPos(),this);
        }
        // Gives back the retain taken when the first snapshot was published.
        if (hbm$syncPublishedUnits!=null) {
            hbm$syncPublishedUnits=null;
            com.hbm.packet.SyncWire.release(this);
        }
        if (hbm$syncUnitState!=null) hbm$syncUnitState.release();
        hbm$syncUnitState=null;
        hbm$syncUnits=0;
        hbm$syncInitial=null;
        // Dirty 3 and watched true match the initial field values, so a reused instance starts
        // over as if new.
        hbm$syncDirty=3;
        hbm$syncWatched=true;
        if (hbm$syncBound) {
            com.hbm.packet.SyncBindings.unbindFields(this);
            hbm$syncBound=false;
        }
    }

    public final void syncWatching(boolean watching) {
        hbm$syncWatched=watching;
        // Blob carriers follow the same watching state.
        if (this instanceof com.hbm.packet.BlobSynced b) b.syncBlob().watching(watching);
    }

    private void hbm$syncLoad(net.minecraft.world.level.storage.ValueInput input) {
        // Blob layout is a VarLong revision, the unit body, then schema extras, in the order the
        // update-tag methods write them.
        Optional<ByteBuffer> blob=input.read("hbmSync",Codec.BYTE_BUFFER);
        if (blob.isPresent()) {
            io.netty.buffer.ByteBuf buffer=io.netty.buffer.Unpooled.wrappedBuffer(blob.get());
            try {
                long revision=net.minecraft.network.VarLong.read(buffer);
                com.hbm.packet.SyncUnitSchema schema=(com.hbm.packet.SyncUnitSchema)this;
                com.hbm.packet.SyncUnitState capture=hbm$syncCapture(schema);
                if (capture==null)
                    com.hbm.packet.SyncUnitFrame.readUnits(schema,buffer,true);
                else
                    com.hbm.packet.SyncUnitFrame.readUnits(schema,buffer,true,capture,
                            level.isClientSide() ? revision : com.hbm.packet.SyncWire.nextRevision());
                schema.readInitialExtras(buffer);
                if (capture!=null&&!level.isClientSide())
                    schema.afterRelayedSyncUnits(schema.syncUnitMask(),true);
                else
                    schema.afterInitialSyncUnits();
                // Every byte must be consumed; leftovers fail the load.
                if (buffer.isReadable()) throw new io.netty.handler.codec.DecoderException("Trailing machine sync unit data");
                // Sign records whether the initial data matched the units: revision 5 stored as -5
                // rejects a delta with base 5 in applyUnitSync, while a full frame with revision 6
                // still applies.
                hbm$syncClientUnitRevision=schema.initialMatchesSyncUnits()?revision:-revision;
            } finally{
                // The wrapped buffer is released even when decoding throws.
                buffer.release();
            }
            if (level!=null&&level.isClientSide()) com.hbm.client.ClientSyncRecovery.received(getBlockPos(),this instanceof com.hbm.packet.BlobSynced?3:1);
        }
    }

    private boolean hbm$syncRecorded(net.minecraft.world.level.storage.ValueInput input) {
        // Only a replay server reads recorded frames; elsewhere this returns false and the normal
        // load runs.
        if (!(getLevel() instanceof ServerLevel server) || !(server.getServer() instanceof com.hbm.packet.WireReplayServer replay)) return false;
        Optional<ByteBuffer> unit=input.read("hbmSyncFrame",Codec.BYTE_BUFFER);
        Optional<ByteBuffer> blob=input.read("hbmSyncBlob",Codec.BYTE_BUFFER);
        // With neither recorded key present the normal load also runs.
        if (unit.isEmpty()&&blob.isEmpty()) return false;
        if (unit.isPresent()) {
            if (!(this instanceof com.hbm.packet.SyncUnitSchema schema)) throw new io.netty.handler.codec.DecoderException("Recorded unit state without a schema");
            if (hbm$syncUnitState==null) hbm$syncUnitState=new com.hbm.packet.SyncUnitState(schema);
            // A fresh state publishes all schema units first so the recorded frame has a snapshot
            // to apply onto.
            if (hbm$syncUnitState.snapshot()==null) hbm$syncUnitState.publish(schema.syncUnitMask());
            io.netty.buffer.ByteBuf buffer=io.netty.buffer.Unpooled.wrappedBuffer(unit.get());
            try {
                // A leading boolean tells whether the frame is initial or a delta.
                boolean initial=buffer.readBoolean();
                long selected=com.hbm.packet.SyncUnitFrame.readUnits(
                        schema,buffer,initial,hbm$syncUnitState,com.hbm.packet.SyncWire.nextRevision());
                if (buffer.isReadable()) throw new io.netty.handler.codec.DecoderException("Trailing machine sync unit data");
                // When the relay callback reports a change and the replay skips viewer ticks, the
                // entity is queued for a resend.
                if (schema.afterRelayedSyncUnits(selected,false)&&replay.skipsViewerTicks())
                    replay.resendWhenCaughtUp(this);
            } finally{
                buffer.release();
            }
        }
        if (blob.isPresent()) {
            if (!(this instanceof com.hbm.packet.BlobSynced source)) throw new io.netty.handler.codec.DecoderException("Recorded blob without a carrier");
            io.netty.buffer.ByteBuf buffer=io.netty.buffer.Unpooled.wrappedBuffer(blob.get());
            try{source.syncBlob().ingest(buffer);} finally{buffer.release();}
            // Ingests the recorded blob, then flushes it.
            source.flushSyncBlob();
        }
        return true;
    }

    @Override
    public void loadWithComponents(net.minecraft.world.level.storage.ValueInput input) {
        // A recorded frame replaces the whole load, so fluid and credit are not read on that path.
        if (com.hbm.packet.SyncWire.replayCompat()&&hbm$syncRecorded(input)) return;
        super.loadWithComponents(input);
        hbm$syncLoad(input);
    }

    @Override
    public void loadCustomOnly(net.minecraft.world.level.storage.ValueInput input) {
        super.loadCustomOnly(input);
        // Custom-only loads also apply a saved sync blob.
        hbm$syncLoad(input);
    }

    public final boolean applyUnitSync(long revision,long base,io.netty.buffer.ByteBuf body) {
        if (!(this instanceof com.hbm.packet.SyncUnitSchema schema)) return false;
        // Returns true for stale frames without reading: with stored revision 7, a frame with
        // revision 7 is ignored.
        if (revision<=Math.abs(hbm$syncClientUnitRevision)) return true;
        // A delta must name the exact stored revision as base, so revision 9 with base 8 returns
        // false; base 0 always applies as a full frame.
        if (base!=0&&base!=hbm$syncClientUnitRevision) return false;
        com.hbm.packet.SyncUnitState capture=hbm$syncCapture(schema);
        if (capture==null) {
            if (base==0) com.hbm.packet.SyncUnitFrame.readInitial(schema,body);
            else com.hbm.packet.SyncUnitFrame.read(schema,body);
        } else if (base==0) {
            com.hbm.packet.SyncUnitFrame.readUnits(schema,body,true,capture,revision);
            schema.afterInitialSyncUnits();
        } else
            schema.afterSyncUnits(com.hbm.packet.SyncUnitFrame.readUnits(schema,body,false,capture,revision));
        if (body.isReadable()) throw new io.netty.handler.codec.DecoderException("Trailing machine sync unit data");
        // Stores the revision as positive, clearing any mismatch sign.
        hbm$syncClientUnitRevision=revision;
        return true;
    }

    public final void syncTo(net.minecraft.server.level.ServerPlayer player) {
        if (!(this instanceof com.hbm.packet.SyncUnitSchema schema)) return;
        // When layout bit 2 is set and the initial data matches the units, a platform block-entity
        // data packet is sent instead, bracketed by begin and end marks that are closed in
        // finally.
        if ((com.hbm.packet.SyncWire.initialLayout(getClass())&2)!=0 && schema.initialMatchesSyncUnits()) {
            com.hbm.packet.ChunkTrackerIndex.beginInitial(player);
            try {
                player.connection.send(net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this));
            } finally{
                com.hbm.packet.ChunkTrackerIndex.endInitial();
            }
            return;
        }
        var snapshot=hbm$syncUnitSnapshot(schema);
        int beType=BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType());
        // Sends from base 0 with the units that base selects, records the sent revision for the
        // player, then sends a full blob if present.
        long base=snapshot.base(0L);
        long units=snapshot.selectedUnits(base);
        com.hbm.packet.PacketWire.sendTo(snapshot.retainFrame(getBlockPos().asLong(),beType,base,units),player);
        com.hbm.packet.ChunkTrackerIndex.snapshotSent(player,this,snapshot.revision());
        if (this instanceof com.hbm.packet.BlobSynced source) source.syncBlob().sendFull(player);
    }

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        if (this instanceof com.hbm.packet.SyncUnitSchema schema) {
            // A replay client returns the state it received rather than building its own.
            if (com.hbm.packet.SyncWire.replayCompat()&&getLevel()!=null&&getLevel().isClientSide())
                return hbm$syncReceivedTag(registries,schema);
            return hbm$syncUnitUpdateTag(registries,schema);
        }
        return super.getUpdateTag(registries);
    }

    private net.minecraft.nbt.CompoundTag hbm$syncReceivedTag(
            net.minecraft.core.HolderLookup.Provider registries,com.hbm.packet.SyncUnitSchema schema) {
        var tag=super.getUpdateTag(registries);
        var state=hbm$syncUnitState;
        var snapshot=state==null?null:state.snapshot();
        // Without a received snapshot only the base tag is returned.
        if (snapshot==null) return tag;
        // The shared scratch buffer is cleared before use and its bytes copied out, because it is
        // reused later.
        var buffer=(io.netty.buffer.ByteBuf)com.hbm.packet.SyncWire.SCRATCH.get();
        buffer.clear();
        net.minecraft.network.VarLong.write(buffer,snapshot.revision());
        snapshot.writeBody(schema.syncUnitMask(),buffer);
        schema.writeInitialExtras(buffer);
        var bytes=new byte[buffer.readableBytes()];
        buffer.getBytes(buffer.readerIndex(),bytes);
        tag.putByteArray("hbmSync",bytes);
        return tag;
    }

    private net.minecraft.nbt.CompoundTag hbm$syncUnitUpdateTag(
            net.minecraft.core.HolderLookup.Provider registries,com.hbm.packet.SyncUnitSchema schema) {
        hbm$syncBind();
        var snapshot=hbm$syncUnitSnapshot(schema);
        int syncLayout=com.hbm.packet.SyncWire.initialLayout(getClass());
        boolean usePublished=(syncLayout&1)!=0||hbm$syncRelays();
        // Reuses the cached tag only when the version is unchanged and either the published layout
        // is used without layout bit 2, or dirty bit 2 is clear and nothing is relayed.
        if (hbm$syncInitial!=null&&hbm$syncInitialVersion==hbm$syncVersion
                &&(usePublished&&(syncLayout&2)==0
                ||(hbm$syncDirty&2)==0&&!hbm$syncRelays())) {
            hbm$syncDirty&=~2;
            com.hbm.packet.ChunkTrackerIndex.initialSnapshot(this,snapshot,schema.initialMatchesSyncUnits());
            return hbm$syncInitial;
        }
        var buffer=(io.netty.buffer.ByteBuf)com.hbm.packet.SyncWire.SCRATCH.get();
        buffer.clear();
        net.minecraft.network.VarLong.write(buffer,snapshot.revision());
        // Writes the body from the published snapshot, or a fresh initial frame from the schema
        // fields.
        if (usePublished) snapshot.writeBody(schema.syncUnitMask(),buffer);
        else com.hbm.packet.SyncUnitFrame.writeInitial(schema,buffer);
        schema.writeInitialExtras(buffer);
        var bytes=new byte[buffer.readableBytes()];
        buffer.getBytes(buffer.readerIndex(),bytes);
        var tag=super.getUpdateTag(registries);
        tag.putByteArray("hbmSync",bytes);
        hbm$syncDirty&=~2;
        // Ties the cache to this version, so the next publish invalidates it.
        hbm$syncInitialVersion=hbm$syncVersion;
        com.hbm.packet.ChunkTrackerIndex.initialSnapshot(this,snapshot,schema.initialMatchesSyncUnits());
        hbm$syncInitial=tag;
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Returns null so the platform sends no packet; the forced sync to trackers replaces it.
        if (this instanceof com.hbm.packet.SyncUnitSchema) syncToTracking();
        return null;
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Sync state is released after the platform removal.
        hbm$syncRemove();
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        // Watching resumes on reuse; releaseSync already reset the other sync fields.
        syncWatching(true);
    }
}
