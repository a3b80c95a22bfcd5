/*
 * Keeps up to four crate item stacks in a rack, accepts one crate per slot, and opens a menu onto
 * a chosen crate's contents through a wrapped item-stack store. Each slot is mirrored as a block
 * state in displayStates, which is rebuilt as a new immutable list whenever a slot changes on the
 * server or a frame of sync units finishes on the client. On the server, dirty bits and a
 * publication version decide when changed units are published as snapshots and sent to tracking
 * players, either as frames or as a cached update tag. On the client, frames arrive through
 * applyUnitSync or the hbmSync tag, and a stored revision rejects stale or mismatched deltas.
 * Replay support can capture received frames in the shared unit state and relay them instead of
 * publishing fresh ones.
 */
package com.cytavo.blockentity.machine.storage;

import com.hbm.blockentity.Synced;
import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.blockentity.machine.storage.CrateType;
import com.hbm.blocks.machine.storage.CrateBlock;
import com.hbm.client.ClientSyncRecovery;
import com.hbm.inventory.ItemStackContainer;
import com.hbm.items.ModDataComponents;
import com.hbm.items.block.StorageCrateBlockItem;
import com.hbm.packet.BeSyncTable;
import com.hbm.packet.BlobSynced;
import com.hbm.packet.ChunkTrackerIndex;
import com.hbm.packet.PacketWire;
import com.hbm.packet.SyncAudience;
import com.hbm.packet.SyncBindings;
import com.hbm.packet.SyncSource;
import com.hbm.packet.SyncUnitFrame;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.packet.SyncUnitState;
import com.hbm.packet.SyncWire;
import com.hbm.packet.WireReplayServer;
import com.hbm.sound.ModSounds;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.inventory.container.CursedMenus;
import com.cytavo.inventory.container.RackCrateMenu;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.VarLong;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** A rack holding up to four storage crates, each opened on its own. */
public final class RackBlockEntity extends BlockEntity implements Synced, SyncUnitSchema, MenuProvider {
    private static final int CRATE_COUNT = 4;
    /**
     * One stack per rack slot; every non-empty entry has count 1 and a BlockItem that
     * RackDisplayPolicy accepts, which storeCrate and loadAdditional both enforce.
     */
    private final NonNullList<ItemStack> crates = NonNullList.withSize(CRATE_COUNT, ItemStack.EMPTY);
    /**
     * Working buffer of per-slot block states: the server writes it from the crates, and the
     * client fills it unit by unit in readSyncUnit before it is republished.
     */
    private final BlockState[] receivedStates = new BlockState[CRATE_COUNT];
    /**
     * Immutable copy of receivedStates, swapped as a whole so readers never see a half-applied
     * frame; empty slots hold air.
     */
    private volatile List<BlockState> displayStates;
    /**
     * Open crate menus mapped to the server player viewing each; insertion order is kept so
     * refreshes and closes run in opening order.
     */
    private final Map<RackCrateMenu, ServerPlayer> viewers = new LinkedHashMap<>();
    // Dirty bits: 1 = sync units, 2 = initial tag, 4 = full republish.
    private int hbm$syncDirty = 3;
    /**
     * Bumped each time a new snapshot object is published; compared with hbm$syncSentVersion to
     * tell whether tracking players are behind.
     */
    private int hbm$syncVersion;
    /**
     * Version last handed out by hbm$syncGated; equal to hbm$syncVersion once the current snapshot
     * has been sent.
     */
    private int hbm$syncSentVersion;
    private boolean hbm$syncBound;
    private boolean hbm$syncWatched = true;
    /**
     * Set when BeSyncTable.refresh has run, so the table entry is evicted once no player tracks
     * this position any more.
     */
    private boolean hbm$syncedOnce;
    /**
     * Cached update tag, valid while hbm$syncInitialVersion equals hbm$syncVersion and the reuse
     * test in hbm$syncUnitUpdateTag passes.
     */
    private CompoundTag hbm$syncInitial;
    private int hbm$syncInitialVersion;
    /**
     * Bit set of changed units waiting to be published; bit n stands for rack slot n, within
     * syncUnitMask.
     */
    private long hbm$syncUnits;
    /**
     * Last frame revision applied on the client; a negative value means the initial tag did not
     * match the published units, so only a full frame can follow.
     */
    private long hbm$syncClientUnitRevision;
    private SyncUnitState hbm$syncUnitState;
    private SyncUnitState.Snapshot hbm$syncPublishedUnits;

    /**
     * Every slot starts as air, so displayStates holds four entries before any load or sync
     * arrives.
     */
    public RackBlockEntity(BlockPos pos, BlockState state) {
        super(CursedBlockEntities.SELLACITY_RACK.get(), pos, state);
        Arrays.fill(this.receivedStates, Blocks.AIR.defaultBlockState());
        this.displayStates = List.of(this.receivedStates);
    }
    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to 3 rather than returning an empty
     * stack.
     */
    public ItemStack crate(int index) { return this.crates.get(Objects.checkIndex(index, CRATE_COUNT)); }
    public List<BlockState> displayStates() { return this.displayStates; }

    /**
     * Reads the stack's stored block-state properties and applies them to the block's default
     * state; callers check beforehand that a non-empty stack holds a BlockItem, since the cast
     * would fail otherwise.
     */
    private static BlockState state(ItemStack stack) {
        if (stack.isEmpty()) return Blocks.AIR.defaultBlockState();
        Block block = ((BlockItem)stack.getItem()).getBlock();
        return stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY).apply(block.defaultBlockState());
    }
    /**
     * Refuses an occupied slot, an empty or non-block input, or a state the display policy
     * rejects; on success only one item is copied in and the caller's stack is left unchanged.
     */
    public boolean storeCrate(ItemStack input, int index) {
        Objects.checkIndex(index, CRATE_COUNT);
        if (!this.crates.get(index).isEmpty() || input.isEmpty() || !(input.getItem() instanceof BlockItem)
                || !RackDisplayPolicy.accepts(state(input))) return false;
        this.crates.set(index, input.copyWithCount(1));
        this.displayChanged(index);
        return true;
    }
    /**
     * Menus on this slot are closed before the stack is taken, so no open view keeps writing to a
     * crate that has left the rack.
     */
    public ItemStack removeCrate(int index) {
        Objects.checkIndex(index, CRATE_COUNT);
        this.closeViews(index);
        ItemStack result = this.crates.get(index);
        if (result.isEmpty()) return ItemStack.EMPTY;
        this.crates.set(index, ItemStack.EMPTY);
        this.displayChanged(index);
        return result;
    }
    /**
     * Order matters: the slot's state and displayStates are rebuilt first, the chunk is marked
     * unsaved, then only this slot's unit is flagged (for example slot 2 gives units 0b0100)
     * before pushing to tracking players.
     */
    private void displayChanged(int index) {
        this.receivedStates[index] = state(this.crates.get(index));
        this.displayStates = List.of(this.receivedStates);
        this.markChanged();
        this.syncUnitsChanged(-1, 1L << index);
        this.networkPackNTTracking();
    }
    /**
     * Safes are treated like any other non-crate block: they give no type, so they cannot be
     * opened from the rack.
     */
    private static @Nullable CrateType type(BlockState state) {
        return state.getBlock() instanceof CrateBlock crate && crate.crateType() != CrateType.SAFE
                ? crate.crateType() : null;
    }
    /**
     * Does nothing on spectators, on slots without an openable crate type, when
     * StorageCrateBlockItem.canOpen refuses, or when the stack has no storage backend.
     */
    public void openCrate(Player player, int index) {
        ItemStack target = this.crate(index);
        CrateType type = type(this.displayStates.get(index));
        if (type == null || player.isSpectator() || !StorageCrateBlockItem.canOpen(player, target)) return;
        ServerLevel server = (ServerLevel)this.level;
        ItemStackContainer.Store store = StorageCrateBlockItem.storage(server, target);
        if (store == null) return;
        // Spiders fire once: the component is removed and the contents are read and written back
        // so the store holds the stack without it.
        if (target.has(ModDataComponents.SPIDERS.get())) {
            CrateBlockEntity.spawnSpiders(server, this.worldPosition.getX(),
                    this.worldPosition.getY(), this.worldPosition.getZ(), player);
            target.remove(ModDataComponents.SPIDERS.get());
            store.write(target, store.read(target));
            this.markChanged();
        }
        // A custom item name, when present, replaces the crate type's translated container title.
        Component title = target.getOrDefault(DataComponents.CUSTOM_NAME, Component.translatable(type.containerKey));
        CursedMenus.RACK_CRATE.open(player, this, index, title);
    }
    /**
     * Builds the server-side menu whose container writes through to the crate stack in this slot.
     */
    private RackCrateMenu menu(int id, Inventory inventory, Player player, int index, CrateType type,
                               ItemStackContainer.Store backend) {
        ItemStack target = this.crate(index);
        ItemStackContainer contents = new ItemStackContainer(null, target, type.slots, new ItemStackContainer.Store() {
            @Override public ItemContainerContents read(ItemStack stack) { return backend.read(stack); }
            // Writes equal to the current contents return early, so unchanged slots neither mark
            // the chunk unsaved nor refresh other menus; a real change refreshes every open
            // viewer.
            @Override public void write(ItemStack stack, ItemContainerContents replacement) {
                if (backend.read(stack).equals(replacement)) return;
                backend.write(stack, replacement);
                RackBlockEntity.this.markChanged();
                for (RackCrateMenu view : RackBlockEntity.this.viewers.keySet()) view.refreshItemContents(stack);
            }
        }) {
            // startOpen only plays the open sound; stopOpen also runs the parent logic before the
            // close sound.
            @Override public void startOpen(ContainerUser user) {
                RackBlockEntity.this.level.playSound(null, RackBlockEntity.this.worldPosition, ModSounds.CRATE_OPEN.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            @Override public void stopOpen(ContainerUser user) {
                super.stopOpen(user);
                RackBlockEntity.this.level.playSound(null, RackBlockEntity.this.worldPosition, ModSounds.CRATE_CLOSE.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        };
        return new RackCrateMenu(id, inventory, this, index, type, contents);
    }
    /**
     * Called by the menu so closeViews and content refreshes can reach its player; a menu is
     * forgotten again through closed.
     */
    public void opened(RackCrateMenu menu, Player player) { this.viewers.put(menu, (ServerPlayer)player); }
    public void closed(RackCrateMenu menu) { this.viewers.remove(menu); }
    /** Closes the menus showing the given slot, or all of them for a negative index. */
    private void closeViews(int index) {
        // Iterates a snapshot of the entries so the loop does not depend on the map staying
        // unchanged while players close their containers.
        for (var entry : List.copyOf(this.viewers.entrySet()))
            if (index < 0 || entry.getKey().rackSlot() == index) entry.getValue().closeContainer();
    }
    /**
     * Menus are closed before the block entity is marked removed, and sync state is released
     * afterwards.
     */
    @Override
    public void setRemoved() {
        this.closeViews(-1);
        super.setRemoved();
        this.syncSetRemoved();
    }
    /**
     * When the block is removed, open menus are closed and every crate is dropped at the block's
     * position, leaving all slots empty.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        this.closeViews(-1);
        for (int index = 0; index < CRATE_COUNT; index++) {
            ItemStack stack = this.crates.set(index, ItemStack.EMPTY);
            if (!stack.isEmpty()) Containers.dropItemStack(this.level, pos.getX(), pos.getY(), pos.getZ(), stack);
        }
    }
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output.child("crates"), this.crates);
    }
    /**
     * Clears all slots first so any slot missing from the saved list becomes empty; invalid saved
     * contents abort the load with IllegalArgumentException instead of being skipped.
     */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.crates.clear();
        input.child("crates").ifPresent(child -> ContainerHelper.loadAllItems(child, this.crates));
        for (int index = 0; index < CRATE_COUNT; index++) {
            ItemStack stack = this.crates.get(index);
            if (!stack.isEmpty() && (stack.getCount() != 1 || !(stack.getItem() instanceof BlockItem)
                    || !RackDisplayPolicy.accepts(state(stack)))) {
                throw new IllegalArgumentException("Invalid rack contents in slot " + index);
            }
            this.receivedStates[index] = state(stack);
        }
        this.displayStates = List.of(this.receivedStates);
    }

    /**
     * Four sync units, bits 0 to 3, one per rack slot.
     */
    @Override public long syncUnitMask() { return 0xfL; }
    /**
     * Sends the slot's block state as its numeric id in Block.BLOCK_STATE_REGISTRY.
     */
    public void writeSyncUnit(int unit, ByteBuf output) {
        output.writeInt(Block.getId(this.displayStates.get(Objects.checkIndex(unit, CRATE_COUNT))));
    }
    /**
     * Writes only into receivedStates; unknown ids throw, and displayStates stays unchanged until
     * afterSyncUnits.
     */
    public void readSyncUnit(int unit, ByteBuf input) {
        this.receivedStates[Objects.checkIndex(unit, CRATE_COUNT)] = Objects.requireNonNull(
                Block.BLOCK_STATE_REGISTRY.byId(input.readInt()));
    }
    /**
     * Publishes all units read in the frame at once as a new immutable list.
     */
    @Override public void afterSyncUnits(long units) { this.displayStates = List.of(this.receivedStates); }

    @Override
    public Component getDisplayName() {
        return CursedBlocks.SELLACITY_RACK.get().getName();
    }
    /**
     * Without a slot index the default menu opens slot 0.
     */
    @Override
    public @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return this.crateMenu(id, inventory, 0);
    }
    /**
     * Returns null when the slot has no openable crate type; on the server also when access is
     * refused or there is no backend.
     */
    public @Nullable RackCrateMenu crateMenu(int id, Inventory inventory, int index) {
        Objects.checkIndex(index, CRATE_COUNT);
        CrateType type = type(this.displayStates.get(index));
        if (type == null) return null;
        // The client gets a plain container sized for the crate type; the server's menu supplies
        // the real contents.
        if (this.level.isClientSide())
            return new RackCrateMenu(id, inventory, this, index, type, new SimpleContainer(type.slots));
        ItemStack target = this.crate(index);
        if (!StorageCrateBlockItem.canOpen(inventory.player, target)) return null;
        ItemStackContainer.Store store = StorageCrateBlockItem.storage((ServerLevel)this.level, target);
        return store == null ? null : this.menu(id, inventory, inventory.player, index, type, store);
    }

    public final boolean syncBound() { return this.hbm$syncBound; }
    /**
     * Bit 1 in the mask marks every schema unit dirty; other bits are only ORed into
     * hbm$syncDirty.
     */
    @Override
    public final void syncChanged(int mask) {
        this.hbm$syncDirty |= mask;
        if ((mask & 1) != 0 && this instanceof SyncUnitSchema schema) this.hbm$syncUnits |= schema.syncUnitMask();
    }
    /**
     * Unlike syncChanged, only the given units are marked, clipped to syncUnitMask; for example
     * units 0b10010 with mask 0xf leaves 0b0010.
     */
    @Override
    public final void syncUnitsChanged(int mask, long units) {
        if ((mask & 1) != 0 && this instanceof SyncUnitSchema schema) this.hbm$syncUnits |= units & schema.syncUnitMask();
        this.hbm$syncDirty |= mask;
    }
    /**
     * Sets all three dirty bits, forcing a full republish and a rebuilt initial tag.
     */
    public final void markSyncEvent() { this.hbm$syncDirty |= 7; }
    /**
     * This block entity is always a root of synchronisation, so both binding calls throw.
     */
    public final void bindSync(SyncSource owner, int mask) {
        throw new IllegalStateException("A block entity cannot be another snapshot's child");
    }
    public final void unbindSync(SyncSource owner) {
        throw new IllegalStateException("A block entity cannot be another snapshot's child");
    }
    /**
     * Binds fields once; the flag is cleared again only by releaseSync.
     */
    private void hbm$syncBind() {
        if (this.hbm$syncBound) return;
        SyncBindings.bindFields(this);
        this.hbm$syncBound = true;
    }
    /**
     * Returns early when sending is off, or when no units are dirty and the sent version is
     * current.
     */
    public void networkPackNT(int range) {
        if (!this.hbm$syncWatched || ((this.hbm$syncDirty & 1) == 0 && this.hbm$syncSentVersion == this.hbm$syncVersion)) return;
        Level level = this.getLevel();
        if (level == null || level.isClientSide()) return;
        ServerLevel server = (ServerLevel)level;
        SyncUnitState.Snapshot publication = this.hbm$syncGated(server);
        if (publication == null) return;
        // Recorded so hbm$syncGated evicts the table entry when tracking stops.
        this.hbm$syncedOnce = true;
        BeSyncTable.refresh(publication, this, server, this.getBlockPos(),
                BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(this.getType()), range,
                (Object)this instanceof SyncAudience audience ? audience : null);
    }
    /**
     * Same gating as networkPackNT, but sends straight to tracking players without a range or the
     * sync table, and leaves hbm$syncedOnce unchanged.
     */
    public void networkPackNTTracking() {
        if (!this.hbm$syncWatched || ((this.hbm$syncDirty & 1) == 0 && this.hbm$syncSentVersion == this.hbm$syncVersion)) return;
        Level level = this.getLevel();
        if (level == null || level.isClientSide()) return;
        ServerLevel server = (ServerLevel)level;
        SyncUnitState.Snapshot publication = this.hbm$syncGated(server);
        if (publication != null) PacketWire.sendSyncTracking(publication, server, this.getBlockPos(),
                BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(this.getType()));
    }
    /**
     * Skips the dirty and version tests and asks hbm$syncGated to return the current snapshot even
     * if it was already sent.
     */
    public final void syncToTracking() {
        Level level = this.getLevel();
        if (level == null || level.isClientSide()) return;
        ServerLevel server = (ServerLevel)level;
        SyncUnitState.Snapshot publication = this.hbm$syncGated(server, true);
        if (publication != null) PacketWire.sendSyncTracking(publication, server, this.getBlockPos(),
                BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(this.getType()));
    }
    public void markChanged() { ChunkUtil.markUnsaved(this); }

    /**
     * Returns the latest snapshot, publishing dirty units first unless frames are being relayed
     * from a captured state.
     */
    private SyncUnitState.Snapshot hbm$syncUnitSnapshot(SyncUnitSchema schema) {
        this.hbm$syncBind();
        if (!this.hbm$syncRelays()) {
            // With no dirty units and an existing publication, the cached snapshot is reused
            // without touching dirty bits or the version.
            if ((this.hbm$syncDirty & 1) == 0 && this.hbm$syncPublishedUnits != null) return this.hbm$syncPublishedUnits;
            if (this.hbm$syncUnitState == null) this.hbm$syncUnitState = new SyncUnitState(schema);
            // Bit 4 makes the publish a full one instead of a delta of hbm$syncUnits.
            this.hbm$syncUnitState.publish(this.hbm$syncUnits, (this.hbm$syncDirty & 4) != 0);
        }
        this.hbm$syncUnits = 0L;
        // Clears bits 1 and 4 only; bit 2 stays for the update-tag builder.
        this.hbm$syncDirty &= ~5;
        SyncUnitState.Snapshot current = this.hbm$syncUnitState.snapshot();
        // An unchanged snapshot object means nothing new was published, so the version is not
        // bumped.
        if (this.hbm$syncPublishedUnits == current) return current;
        // The first publication retains this entry in SyncWire; releaseSync pairs it with
        // SyncWire.release.
        if (this.hbm$syncPublishedUnits == null) SyncWire.retain(this);
        this.hbm$syncPublishedUnits = current;
        this.hbm$syncVersion++;
        return current;
    }
    /** Returns the unit state that records received frames, when replay support captures them here. */
    private SyncUnitState hbm$syncCapture(SyncUnitSchema schema) {
        // Capture applies only with replay compatibility, on the client or a replay server; the
        // unit state is created lazily and shared with publishing.
        if (!SyncWire.replayCompat()) return null;
        Level level = this.getLevel();
        if (level != null && (level.isClientSide() || level.getServer() instanceof WireReplayServer)) {
            if (this.hbm$syncUnitState == null) this.hbm$syncUnitState = new SyncUnitState(schema);
            return this.hbm$syncUnitState;
        }
        return null;
    }
    /**
     * Relaying means a server-side captured state exists, so its snapshot is sent as received
     * instead of being republished.
     */
    private boolean hbm$syncRelays() {
        return SyncWire.replayCompat() && this.hbm$syncUnitState != null && this.hbm$syncUnitState.captured()
                && !this.getLevel().isClientSide();
    }
    private SyncUnitState.Snapshot hbm$syncGated(ServerLevel server) { return this.hbm$syncGated(server, false); }
    /**
     * Returns null when no player tracks the position or, unless includePublished, when the
     * snapshot version was already sent.
     */
    private SyncUnitState.Snapshot hbm$syncGated(ServerLevel server, boolean includePublished) {
        if (!(this instanceof SyncUnitSchema schema)) return null;
        // With no trackers, sending is switched off and any sync-table entry is evicted;
        // networkPackNT and networkPackNTTracking then stop at their first test until
        // syncWatching(true) runs, as in clearRemoved or releaseSync.
        if (!PacketWire.hasPlayersTracking(server, this.getBlockPos())) {
            this.syncWatching(false);
            if (this.hbm$syncedOnce) {
                this.hbm$syncedOnce = false;
                BeSyncTable.evict(server, this.getBlockPos(), this);
            }
            return null;
        }
        SyncUnitState.Snapshot publication = this.hbm$syncUnitSnapshot(schema);
        // Publication happens before this test so dirty units are folded into the snapshot even
        // when nothing is returned.
        if (!includePublished && this.hbm$syncSentVersion == this.hbm$syncVersion) return null;
        this.hbm$syncSentVersion = this.hbm$syncVersion;
        return publication;
    }
    private void hbm$syncRemove() {
        this.releaseSync();
        this.syncWatching(false);
    }
    /**
     * Returns all sync state to its constructed defaults: no published snapshot, dirty bits 3,
     * watching on, and fields unbound.
     */
    public final void releaseSync() {
        if ((Object)this instanceof BlobSynced source) source.syncBlob().release();
        this.hbm$syncClientUnitRevision = 0L;
        if (this.getLevel() instanceof ServerLevel server) PacketWire.dropSyncPosition(server, this.getBlockPos(), this);
        if (this.getLevel() instanceof ServerLevel server) {
            this.hbm$syncedOnce = false;
            BeSyncTable.evict(server, this.getBlockPos(), this);
        }
        if (this.hbm$syncPublishedUnits != null) {
            this.hbm$syncPublishedUnits = null;
            SyncWire.release(this);
        }
        if (this.hbm$syncUnitState != null) this.hbm$syncUnitState.release();
        this.hbm$syncUnitState = null;
        this.hbm$syncUnits = 0L;
        this.hbm$syncInitial = null;
        this.hbm$syncDirty = 3;
        this.hbm$syncWatched = true;
        if (this.hbm$syncBound) {
            SyncBindings.unbindFields(this);
            this.hbm$syncBound = false;
        }
    }
    /**
     * Passes the flag on to the blob carrier when there is one.
     */
    public final void syncWatching(boolean watched) {
        this.hbm$syncWatched = watched;
        if ((Object)this instanceof BlobSynced source) source.syncBlob().watching(watched);
    }
    /**
     * Reads the hbmSync bytes: a VarLong revision, all units as a full frame, then the extras, and
     * rejects leftover bytes.
     */
    private void hbm$syncLoad(ValueInput input) {
        Optional<ByteBuffer> stored = input.read("hbmSync", Codec.BYTE_BUFFER);
        if (stored.isEmpty()) return;
        ByteBuf bytes = Unpooled.wrappedBuffer(stored.get());
        try {
            long revision = VarLong.read(bytes);
            SyncUnitSchema schema = this;
            // On the server a captured frame gets a fresh SyncWire revision, while the client
            // keeps the revision that was sent.
            SyncUnitState capture = this.hbm$syncCapture(schema);
            if (capture == null) SyncUnitFrame.readUnits(schema, bytes, true);
            else SyncUnitFrame.readUnits(schema, bytes, true, capture,
                    this.level.isClientSide() ? revision : SyncWire.nextRevision());
            schema.readInitialExtras(bytes);
            // A server relaying captured data runs the relay hook over every unit; otherwise the
            // initial hook runs.
            if (capture != null && !this.level.isClientSide()) schema.afterRelayedSyncUnits(schema.syncUnitMask(), true);
            else schema.afterInitialSyncUnits();
            if (bytes.isReadable()) throw new DecoderException("Trailing machine sync unit data");
            // A negative revision marks an initial state that differs from the published units.
            this.hbm$syncClientUnitRevision = schema.initialMatchesSyncUnits() ? revision : -revision;
        } finally {
            bytes.release();
        }
        if (this.level != null && this.level.isClientSide()) {
            // A blob carrier reports three received parts to client recovery, others one.
            int parts = (Object)this instanceof BlobSynced ? 3 : 1;
            ClientSyncRecovery.received(this.getBlockPos(), parts);
        }
    }
    /** Applies frames and blobs recorded for a replay server; returns whether any were present. */
    private boolean hbm$syncRecorded(ValueInput input) {
        if (!(this.getLevel() instanceof ServerLevel server) || !(server.getServer() instanceof WireReplayServer replay)) return false;
        Optional<ByteBuffer> frame = input.read("hbmSyncFrame", Codec.BYTE_BUFFER);
        Optional<ByteBuffer> blob = input.read("hbmSyncBlob", Codec.BYTE_BUFFER);
        if (frame.isEmpty() && blob.isEmpty()) return false;
        if (frame.isPresent()) {
            if (!(this instanceof SyncUnitSchema schema)) throw new DecoderException("Recorded unit state without a schema");
            if (this.hbm$syncUnitState == null) this.hbm$syncUnitState = new SyncUnitState(schema);
            // A state with no snapshot yet is first published in full, so later recorded deltas
            // have a base.
            if (this.hbm$syncUnitState.snapshot() == null) this.hbm$syncUnitState.publish(schema.syncUnitMask());
            ByteBuf bytes = Unpooled.wrappedBuffer(frame.get());
            try {
                // The frame starts with a flag telling whether it holds every unit or only a
                // delta.
                boolean full = bytes.readBoolean();
                long units = SyncUnitFrame.readUnits(schema, bytes, full, this.hbm$syncUnitState, SyncWire.nextRevision());
                if (bytes.isReadable()) throw new DecoderException("Trailing machine sync unit data");
                // When the relay hook asks for it and the replay skips viewer ticks, the block
                // entity is queued to be resent once the replay catches up.
                if (schema.afterRelayedSyncUnits(units, false) && replay.skipsViewerTicks()) replay.resendWhenCaughtUp(this);
            } finally {
                bytes.release();
            }
        }
        if (blob.isPresent()) {
            if (!((Object)this instanceof BlobSynced source)) throw new DecoderException("Recorded blob without a carrier");
            ByteBuf bytes = Unpooled.wrappedBuffer(blob.get());
            try {
                source.syncBlob().ingest(bytes);
            } finally {
                bytes.release();
            }
            // The blob is flushed only after its bytes are fully ingested.
            source.flushSyncBlob();
        }
        return true;
    }
    /**
     * Recorded replay data replaces the whole load; otherwise the normal load is followed by the
     * hbmSync state.
     */
    @Override
    public void loadWithComponents(ValueInput input) {
        if (SyncWire.replayCompat() && this.hbm$syncRecorded(input)) return;
        super.loadWithComponents(input);
        this.hbm$syncLoad(input);
    }
    @Override
    public void loadCustomOnly(ValueInput input) {
        super.loadCustomOnly(input);
        this.hbm$syncLoad(input);
    }
    /**
     * Returns true when the frame was applied or is already covered, false when its base does not
     * match and a full frame is needed.
     */
    public final boolean applyUnitSync(long revision, long base, ByteBuf body) {
        if (!(this instanceof SyncUnitSchema schema)) return false;
        // Compares with the absolute value so a revision already given by a mismatched initial tag
        // is still treated as applied.
        if (revision <= Math.abs(this.hbm$syncClientUnitRevision)) return true;
        // A delta must build on exactly the stored revision; for example base 7 against a stored
        // -7 is refused, while base 0, a full frame, always passes.
        if (base != 0L && base != this.hbm$syncClientUnitRevision) return false;
        SyncUnitState capture = this.hbm$syncCapture(schema);
        if (capture == null) {
            if (base == 0L) SyncUnitFrame.readInitial(schema, body);
            else SyncUnitFrame.read(schema, body);
        } else if (base == 0L) {
            SyncUnitFrame.readUnits(schema, body, true, capture, revision);
            schema.afterInitialSyncUnits();
        } else {
            schema.afterSyncUnits(SyncUnitFrame.readUnits(schema, body, false, capture, revision));
        }
        // The revision is stored only after the whole body has been read without leftover bytes.
        if (body.isReadable()) throw new DecoderException("Trailing machine sync unit data");
        this.hbm$syncClientUnitRevision = revision;
        return true;
    }
    /**
     * Sends the initial state to one player, either as the vanilla block-entity packet or as a
     * retained frame.
     */
    public final void syncTo(ServerPlayer player) {
        if (!(this instanceof SyncUnitSchema schema)) return;
        // Layout bit 2 with a matching initial state lets the update tag carry everything; the
        // ChunkTrackerIndex begin and end calls bracket only that send.
        if ((SyncWire.initialLayout(this.getClass()) & 2) != 0 && schema.initialMatchesSyncUnits()) {
            ChunkTrackerIndex.beginInitial(player);
            try {
                player.connection.send(ClientboundBlockEntityDataPacket.create(this));
            } finally {
                ChunkTrackerIndex.endInitial();
            }
            return;
        }
        SyncUnitState.Snapshot publication = this.hbm$syncUnitSnapshot(schema);
        int type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(this.getType());
        // Base 0 here requests the snapshot's base, from which the units to include are chosen.
        long base = publication.base(0L);
        long units = publication.selectedUnits(base);
        PacketWire.sendTo(publication.retainFrame(this.getBlockPos().asLong(), type, base, units), player);
        ChunkTrackerIndex.snapshotSent(player, this, publication.revision());
        if ((Object)this instanceof BlobSynced source) source.syncBlob().sendFull(player);
    }
    /**
     * With replay compatibility on the client, the tag repeats the received state instead of
     * building one from publications.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        if (this instanceof SyncUnitSchema schema) {
            if (SyncWire.replayCompat() && this.getLevel() != null && this.getLevel().isClientSide())
                return this.hbm$syncReceivedTag(registries, schema);
            return this.hbm$syncUnitUpdateTag(registries, schema);
        }
        return super.getUpdateTag(registries);
    }
    /**
     * Serialises the received snapshot into hbmSync on top of the plain tag; without a snapshot
     * the plain tag is returned.
     */
    private CompoundTag hbm$syncReceivedTag(HolderLookup.Provider registries, SyncUnitSchema schema) {
        CompoundTag tag = super.getUpdateTag(registries);
        SyncUnitState state = this.hbm$syncUnitState;
        SyncUnitState.Snapshot received = state == null ? null : state.snapshot();
        if (received == null) return tag;
        ByteBuf scratch = SyncWire.SCRATCH.get();
        scratch.clear();
        VarLong.write(scratch, received.revision());
        received.writeBody(schema.syncUnitMask(), scratch);
        schema.writeInitialExtras(scratch);
        // The bytes are copied out because the scratch buffer is cleared before each use.
        byte[] bytes = new byte[scratch.readableBytes()];
        scratch.getBytes(scratch.readerIndex(), bytes);
        tag.putByteArray("hbmSync", bytes);
        return tag;
    }
    /**
     * Builds the initial tag from the published body or from a fresh initial write, reusing the
     * cached tag when possible.
     */
    private CompoundTag hbm$syncUnitUpdateTag(HolderLookup.Provider registries, SyncUnitSchema schema) {
        this.hbm$syncBind();
        SyncUnitState.Snapshot publication = this.hbm$syncUnitSnapshot(schema);
        int layout = SyncWire.initialLayout(this.getClass());
        // Layout bit 1 or relaying selects the published body; otherwise the units are written as
        // an initial frame.
        boolean published = (layout & 1) != 0 || this.hbm$syncRelays();
        // Reuse the cached tag while it still matches the current publication.
        if (this.hbm$syncInitial != null && this.hbm$syncInitialVersion == this.hbm$syncVersion
                && (published && (layout & 2) == 0 || (this.hbm$syncDirty & 2) == 0 && !this.hbm$syncRelays())) {
            this.hbm$syncDirty &= ~2;
            ChunkTrackerIndex.initialSnapshot(this, publication, schema.initialMatchesSyncUnits());
            return this.hbm$syncInitial;
        }
        ByteBuf scratch = SyncWire.SCRATCH.get();
        scratch.clear();
        VarLong.write(scratch, publication.revision());
        // The body starts after the snapshot revision, and extras follow either form.
        if (published) publication.writeBody(schema.syncUnitMask(), scratch);
        else SyncUnitFrame.writeInitial(schema, scratch);
        schema.writeInitialExtras(scratch);
        byte[] bytes = new byte[scratch.readableBytes()];
        scratch.getBytes(scratch.readerIndex(), bytes);
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putByteArray("hbmSync", bytes);
        this.hbm$syncDirty &= ~2;
        this.hbm$syncInitialVersion = this.hbm$syncVersion;
        ChunkTrackerIndex.initialSnapshot(this, publication, schema.initialMatchesSyncUnits());
        this.hbm$syncInitial = tag;
        return tag;
    }
    /**
     * Sync goes to tracking players through syncToTracking, and null stops the game from sending
     * its own packet.
     */
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        if (this instanceof SyncUnitSchema) this.syncToTracking();
        return null;
    }
    private void syncSetRemoved() { this.hbm$syncRemove(); }
    /**
     * A block entity brought back after removal turns sending on again.
     */
    @Override
    public void clearRemoved() {
        super.clearRemoved();
        this.syncWatching(true);
    }
}
