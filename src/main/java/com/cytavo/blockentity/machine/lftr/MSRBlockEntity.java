/*
 * Holds one tagged fluid tank for this machine and, each server tick, cools it, pushes fluid to
 * adjacent entities of this class, then publishes the tank to tracking players. cool() can replace
 * the block, so tickServer checks removal before sendFluids and networkPackNTTracking run. The
 * tank's change callback marks the chunk unsaved and flags sync unit 0, the tank's only wire
 * encoding. The rest is sync state: dirty bits and a version counter decide when a unit snapshot
 * is published, getUpdateTag and syncTo deliver initial state, and applyUnitSync and the load
 * hooks apply incoming data by revision.
 */
package com.cytavo.blockentity.machine.lftr;

import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blockentity.Synced;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.generic.SellafieldBlock;
import com.hbm.client.ClientSyncRecovery;
import com.hbm.inventory.fluid.NTMFluidProperties;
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
import com.hbm.util.ChunkUtil;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.inventory.fluid.LftrFluidData;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidTank;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.VarLong;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class MSRBlockEntity extends BlockEntity implements BlockEntityTicks, Synced, SyncUnitSchema, ControlProvider {
	public final TaggedFluidTank tank;
	protected MSRBlockEntity(BlockEntityType<?> type,BlockPos pos,BlockState blockState,int capacity, TaggedFluidTank.FillMode input) {
		super(type,pos,blockState);
		// The tank calls fluidChanged on every change, so saving and syncing both follow each edit
		// of its contents.
		tank = new TaggedFluidTank(capacity,this::fluidChanged,input);
	}

	private void fluidChanged() {
		markChanged();
		// Channels -1 sets every dirty bit, and unit mask 1 selects unit 0, the tank.
		syncUnitsChanged(-1, 1L);
	}

	/**
	 * An empty stack reads as 20; otherwise the fluid's registered temperature is used. Stored
	 * heat is added on top of this, as in getQueryData.
	 */
	public static double baseTemperature(TaggedFluidStack stack) {
		return stack.isEmpty() ? 20.0 : NTMFluidProperties.get(stack.fluid()).temperature();
	}
	protected void cool() {
		var contents = tank.contents();
		if (contents.isEmpty())
			return;
		// Heat decays by 1% per call, clamped at zero. For example, 1000 becomes 990.
		double heat = Math.max(0,LftrFluidData.heat(contents.data())*0.99);
		tank.replace(contents.withData(LftrFluidData.withHeat(contents.data(),heat)));
		// The test is on total temperature: with a base of 500 the threshold heat is 5500. Past
		// it, each tick has a 1 in 350 chance to play the break event for the current block and
		// replace it with the level-5 sellafield block. Flags 3 notify neighbors and clients.
		if (heat>=6000-baseTemperature(contents)) {
			if (level.getRandom().nextInt(350)==0) {
				level.levelEvent(2001,worldPosition,Block.getId(getBlockState()));
				level.setBlock(worldPosition,ModBlocks.SELLAFIELD.get().defaultBlockState().setValue(SellafieldBlock.LEVEL,5),3);
			}
		}
	}
	/**
	 * Runs two passes over the six neighbors. First, every molten or non-plug neighbor gets an
	 * exchange call. Then fluid moves only to neighbors that are empty or hold compatible fluid
	 * and have less of it.
	 */
	public void sendFluids() {
		if (tank.contents().isEmpty())
			return;
		List<MSRBlockEntity> neighbors = new ArrayList<>(6);
		List<MSRBlockEntity> exchangeable = new ArrayList<>(6);
		List<Integer> exchangeableAmounts = new ArrayList<>(6);
		int totalAmount = 0;
		for (var dir : Direction.VALUES) {
			var te = ChunkUtil.blockEntityIfLoaded(level,worldPosition.relative(dir));
			if (te instanceof MSRBlockEntity msr) {
				// Plugs take part only while molten. A solid plug counts as neither neighbor nor
				// target.
				if (msr instanceof MSRPlugBlockEntity plug) {
					if (!plug.molten())
						continue;
				}
				neighbors.add(msr);
				var our = tank.contents();
				var their = msr.tank.contents();
				if (their.isEmpty() || LftrFluidData.compatible(our,their)) { // do these fluids even match
					// The offer is half the difference, bounded by the free space. Ours 1000 and
					// theirs 200 in a 1000 tank gives min(800, 400) = 400.
					int cap = Math.min(msr.tank.capacity()-their.amount(),(our.amount()-their.amount()) / 2);
					if (cap<=0)
						continue; // either tank is full or other side's already got more fluid
					exchangeable.add(msr);
					exchangeableAmounts.add(cap);
					totalAmount += cap;
				}
			}
		}
		// This includes incompatible neighbors, which are excluded only from the move pass below.
		for (var msr : neighbors) {
			LftrFluidData.exchange(tank,msr.tank,neighbors.size(),true);
		}
		if (exchangeable.isEmpty())
			return;
		// The amount is read after the exchange calls, so offers are scaled down if those calls
		// left less fluid than the offers add up to.
		double factor = (double)Math.min(totalAmount,tank.contents().amount())/totalAmount;
		for (int i = 0; i < exchangeable.size(); i++) {
			// Each offer is also divided by the number of targets. Offers of 400 and 300 with
			// factor 1 give moves of 200 and 150; results that truncate to 0 are skipped.
			int amount = (int)(exchangeableAmounts.get(i)*factor/exchangeable.size());
			if (amount<=0)
				continue;
			LftrFluidData.moveAfterExchange(tank,exchangeable.get(i).tank,amount,true);
		}
	}
	public void tickServer() {
		cool();
		// cool() may have replaced this block, which removes the entity, so a removed entity
		// neither pushes fluids nor publishes sync state.
		if (isRemoved())
			return;
		sendFluids();
		networkPackNTTracking();
	}
	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		tank.save(output.child("tank"));
	}
	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		input.child("tank").ifPresent(tank::load);
	}

	/**
	 * Only bit 0 is declared, so the tank is the single sync unit.
	 */
	@Override
	public long syncUnitMask() { return 1L; }

	@Override
	public void writeSyncUnit(int id, ByteBuf payload) {
		if (id != 0)
			throw new IllegalArgumentException("Unknown MSR sync unit "+id);
		// The raw payload is wrapped with the level's registry access because the tank's encoding
		// needs registries.
		tank.writeSync(new RegistryFriendlyByteBuf(payload,level.registryAccess()));
	}

	@Override
	public void readSyncUnit(int id, ByteBuf payload) {
		if (id != 0)
			throw new IllegalArgumentException("Unknown MSR sync unit "+id);
		tank.readSync(new RegistryFriendlyByteBuf(payload,level.registryAccess()));
	}
	@Override
	public Map<String,DataValue> getQueryData() {
		var tt = tank.contents();
		// Reports absolute temperature, so an empty tank reports 20 plus whatever heat its data
		// holds.
		double temperature = baseTemperature(tt)+LftrFluidData.heat(tt.data());
		return Map.of(
				"amount", new DataValueFloat(tt.amount()),
				"capacity", new DataValueFloat(tank.capacity()),
				"temperature", new DataValueFloat((float)temperature)
		);
	}
	@Override
	public BlockPos getControlPos() {
		return worldPosition;
	}

	@Override
	public Level getControlWorld() {
		return level;
	}
	/**
	 * Bit 1 means unit data is pending, bit 2 means the cached initial tag is stale, and bit 4 is
	 * passed to publish as an event flag. Bits 1 and 2 start set, so the first publish and tag
	 * build both run.
	 */
	private int hbm$syncDirty = 3;
	private int hbm$syncVersion, hbm$syncSentVersion;
	private boolean hbm$syncBound, hbm$syncWatched = true, hbm$syncedOnce;
	private CompoundTag hbm$syncInitial; private int hbm$syncInitialVersion;

	private long hbm$syncUnits;
	/**
	 * Last revision applied from the server. A negative value means the loaded initial state did
	 * not match the unit layout, which forces the next frame to be a full one.
	 */
	private long hbm$syncClientUnitRevision;
	private SyncUnitState hbm$syncUnitState;
	private SyncUnitState.Snapshot hbm$syncPublishedUnits;

	@Override public final boolean syncBound() { return hbm$syncBound; }
	/**
	 * Setting channel 1 marks every declared unit, not only some of them.
	 */
	public final void syncChanged(int channels) {
		hbm$syncDirty |= channels;
		if ((channels&1)!=0 && this instanceof SyncUnitSchema schema)
			hbm$syncUnits |= schema.syncUnitMask();
	}
	@Override
	public final void syncUnitsChanged(int channels,long units) {
		if ((channels & 1)!=0 && this instanceof SyncUnitSchema schema)
			hbm$syncUnits |= units & schema.syncUnitMask();
		this.hbm$syncDirty |= channels;
	}

	@Override public final void markSyncEvent() { hbm$syncDirty |= 7; }
	public final void bindSync(SyncSource parent,int unit) {
		// Both binding calls always throw, because this entity is only ever a snapshot root.
		throw new IllegalStateException("A block entity cannot be another snapshot's child");
	}
	public final void unbindSync(SyncSource parent) {
		throw new IllegalStateException("A block entity cannot be another snapshot's child");
	}
	private void hbm$syncBind() { if (hbm$syncBound) return; SyncBindings.bindFields(this); hbm$syncBound = true; }

	public void networkPackNT(int range) {
		// Skips quickly when unwatched, or when no unit change is pending and the current version
		// has already gone out.
		if (!hbm$syncWatched) return; if ((hbm$syncDirty&1)==0 && hbm$syncSentVersion==hbm$syncVersion) return;
		var level = getLevel(); if (level==null || level.isClientSide()) return;
		var sl = (ServerLevel)level; var snap = hbm$syncGated(sl); if (snap==null) return;
		hbm$syncedOnce = true;
		// Unlike networkPackNTTracking, this goes through the range-based table and records that
		// the entity was synced, so the table entry is evicted later.
		BeSyncTable.refresh(snap,this,sl,getBlockPos(),BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType()),range,this instanceof SyncAudience a?a:null);
	}
	public void networkPackNTTracking() {
		if (!hbm$syncWatched) return; if ((hbm$syncDirty&1)==0 && hbm$syncSentVersion==hbm$syncVersion) return;
		var level = getLevel(); if (level==null || level.isClientSide()) return;
		var sl = (ServerLevel)level; var snap = hbm$syncGated(sl);
		if (snap!=null) PacketWire.sendSyncTracking(snap,sl,getBlockPos(),BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType()));
	}
	public final void syncToTracking() {
		var level = getLevel(); if (level==null || level.isClientSide()) return;
		// Force makes it resend the current snapshot even when its version was already sent.
		var sl = (ServerLevel)level; var snap = hbm$syncGated(sl,true);
		if (snap!=null) PacketWire.sendSyncTracking(snap,sl,getBlockPos(),BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType()));
	}
	public void markChanged() { ChunkUtil.markUnsaved(this); }

	/**
	 * Returns the cached snapshot when nothing is pending. Otherwise it publishes pending units,
	 * clears bits 1 and 4, and increments the version only when the state yields a new snapshot
	 * object. The first publication takes a SyncWire reference that releaseSync gives back.
	 */
	private SyncUnitState.Snapshot hbm$syncUnitSnapshot(SyncUnitSchema schema) {
		hbm$syncBind();
		// While relaying recorded frames, those frames feed the state directly, so locally pending
		// units are dropped, not published.
		if (!hbm$syncRelays()) {
			// nothing changed since the last publication
			if ((hbm$syncDirty&1)==0 && hbm$syncPublishedUnits!=null) return hbm$syncPublishedUnits;
			if (hbm$syncUnitState==null) hbm$syncUnitState = new SyncUnitState(schema);
			hbm$syncUnitState.publish(hbm$syncUnits,(hbm$syncDirty&4)!=0);
		}
		hbm$syncUnits = 0L; hbm$syncDirty &= ~5;
		var next = hbm$syncUnitState.snapshot();
		if (hbm$syncPublishedUnits==next) return next;
		if (hbm$syncPublishedUnits==null) SyncWire.retain(this);
		hbm$syncPublishedUnits = next; ++hbm$syncVersion;
		return next;
	}
	private com.hbm.packet.SyncUnitState hbm$syncCapture(SyncUnitSchema schema) {
		// A state owner exists only in replay-compat mode, on the client or on a WireReplayServer.
		// Elsewhere, incoming units are read without one.
		if (!SyncWire.replayCompat()) return null;
		var level = getLevel();
		if (level==null) return null;
		if (!level.isClientSide() && !(level.getServer() instanceof WireReplayServer)) return null;
		if (hbm$syncUnitState==null) hbm$syncUnitState = new SyncUnitState(schema);
		return hbm$syncUnitState;
	}
	private boolean hbm$syncRelays() { return SyncWire.replayCompat() && hbm$syncUnitState!=null && hbm$syncUnitState.captured() && !getLevel().isClientSide(); }
	private SyncUnitState.Snapshot hbm$syncGated(ServerLevel level) { return hbm$syncGated(level,false); }
	private SyncUnitState.Snapshot hbm$syncGated(ServerLevel level,boolean force) {
		if (!(this instanceof SyncUnitSchema schema)) return null;
		// With no tracking players, the entity stops watching and drops its table entry, so later
		// ticks return early at the watched check.
		if (!PacketWire.hasPlayersTracking(level,getBlockPos())) { syncWatching(false); if (hbm$syncedOnce) { hbm$syncedOnce = false; BeSyncTable.evict(level,getBlockPos(),this); } return null; }
		var snap = hbm$syncUnitSnapshot(schema);
		// Recording the sent version here is what lets the next tick skip, until a new publication
		// increments the version.
		if (!force && hbm$syncSentVersion==hbm$syncVersion) return null;
		hbm$syncSentVersion = hbm$syncVersion; return snap;
	}
	private void hbm$syncRemove() { releaseSync(); syncWatching(false); }
	@Override
	public final void releaseSync() {
		if (this instanceof BlobSynced bs) bs.syncBlob().release();
		hbm$syncClientUnitRevision = 0L;
		if (getLevel() instanceof ServerLevel sl) PacketWire.dropSyncPosition(sl,getBlockPos(),this);
		if (getLevel() instanceof ServerLevel level) {
			hbm$syncedOnce = false;
			BeSyncTable.evict(level,getBlockPos(),this);
		}
		if (hbm$syncPublishedUnits!=null) { hbm$syncPublishedUnits = null; SyncWire.release(this); }
		if (hbm$syncUnitState!=null) hbm$syncUnitState.release(); hbm$syncUnitState = null; hbm$syncUnits = 0L;
		hbm$syncInitial = null; hbm$syncDirty = 3; hbm$syncWatched = true;
		if (hbm$syncBound) { SyncBindings.unbindFields(this); hbm$syncBound = false; }
	}
	public final void syncWatching(boolean watching) { hbm$syncWatched = watching; if (this instanceof BlobSynced bs) bs.syncBlob().watching(watching); }

	private void hbm$syncLoad(ValueInput input) {
		// The buffer holds a VarLong revision, the unit data, then the initial extras. Any bytes
		// left over are rejected.
		var bytes = input.read("hbmSync",Codec.BYTE_BUFFER);
		if (bytes.isEmpty()) return;
		var buf = Unpooled.wrappedBuffer(bytes.get());
		try {
			long revision = VarLong.read(buf);
			var schema = (SyncUnitSchema)this;
			var owner = hbm$syncCapture(schema);
			if (owner==null) SyncUnitFrame.readUnits(schema,buf,true);
			else SyncUnitFrame.readUnits(schema,buf,true,owner,level.isClientSide()?revision:SyncWire.nextRevision());
			schema.readInitialExtras(buf);
			if (owner==null || level.isClientSide()) {
				schema.afterInitialSyncUnits();
			} else {
				schema.afterRelayedSyncUnits(schema.syncUnitMask(),true);
			}
			if (buf.isReadable()) throw new DecoderException("Trailing machine sync unit data");
			// Example: loading revision 5 with a mismatched layout stores -5. A later delta with
			// base 5 fails applyUnitSync's base check, while a full frame with base 0 is accepted.
			hbm$syncClientUnitRevision = schema.initialMatchesSyncUnits() ? revision : -revision;
		} finally { buf.release(); }
		if (level!=null && level.isClientSide()) ClientSyncRecovery.received(getBlockPos(),this instanceof BlobSynced?3:1);
	}
	private boolean hbm$syncRecorded(ValueInput tag) {
		// Applies only on a WireReplayServer. Returns false when neither recorded key is present,
		// so the normal load path runs instead.
		if (!(getLevel() instanceof ServerLevel server) || !(server.getServer() instanceof WireReplayServer cap)) return false;
		var frame = tag.read("hbmSyncFrame",Codec.BYTE_BUFFER);
		var blob = tag.read("hbmSyncBlob",Codec.BYTE_BUFFER);
		if (frame.isEmpty() && blob.isEmpty()) return false;
		if (frame.isPresent()) {
			if (!(this instanceof SyncUnitSchema schema)) throw new DecoderException("Recorded unit state without a schema");
			if (hbm$syncUnitState==null) hbm$syncUnitState = new SyncUnitState(schema);
			// A full-mask publication is made first so the recorded frame has a snapshot to patch.
			if (hbm$syncUnitState.snapshot()==null) hbm$syncUnitState.publish(schema.syncUnitMask());
			var buf = Unpooled.wrappedBuffer(frame.get());
			try {
				boolean full = buf.readBoolean();
				long result = SyncUnitFrame.readUnits(schema,buf,full,hbm$syncUnitState,SyncWire.nextRevision());
				if (buf.isReadable()) throw new DecoderException("Trailing machine sync unit data");
				// If the relay wants a resend and the server skips viewer ticks, the resend is
				// deferred until it has caught up.
				if (schema.afterRelayedSyncUnits(result,false) && cap.skipsViewerTicks()) cap.resendWhenCaughtUp(this);
			} finally { buf.release(); }
		}
		if (blob.isPresent()) {
			if (!(this instanceof BlobSynced bs)) throw new DecoderException("Recorded blob without a carrier");
			var buf = Unpooled.wrappedBuffer(blob.get());
			try { bs.syncBlob().ingest(buf); } finally { buf.release(); }
			bs.flushSyncBlob();
		}
		return true;
	}
	/**
	 * A recorded tag replaces the normal load entirely, including the tank data from
	 * loadAdditional.
	 */
	@Override public void loadWithComponents(ValueInput input) { if (SyncWire.replayCompat() && hbm$syncRecorded(input)) return; super.loadWithComponents(input); hbm$syncLoad(input); }
	@Override public void loadCustomOnly(ValueInput input) { super.loadCustomOnly(input); hbm$syncLoad(input); }

	public final boolean applyUnitSync(long revision,long base,ByteBuf payload) {
		if (!(this instanceof SyncUnitSchema schema)) return false;
		// Frames at or below the stored revision's magnitude count as already applied and are
		// accepted without reading. A delta whose base differs from the signed stored revision
		// returns false.
		if (revision<=Math.abs(hbm$syncClientUnitRevision)) return true;
		if (base!=0L && base!=hbm$syncClientUnitRevision) return false;
		var owner = hbm$syncCapture(schema);
		if (owner==null) {
			if (base==0L) SyncUnitFrame.readInitial(schema,payload);
			else SyncUnitFrame.read(schema,payload);
		} else if (base==0L) {
			SyncUnitFrame.readUnits(schema,payload,true,owner,revision);
			schema.afterInitialSyncUnits();
		} else {
			schema.afterSyncUnits(SyncUnitFrame.readUnits(schema,payload,false,owner,revision));
		}
		// The revision is stored only after the whole payload has been read.
		if (payload.isReadable()) throw new DecoderException("Trailing machine sync unit data");
		hbm$syncClientUnitRevision = revision;
		return true;
	}
	public final void syncTo(ServerPlayer player) {
		if (!(this instanceof SyncUnitSchema schema)) return;
		// When the class layout allows it and the initial tag matches the units, the vanilla data
		// packet (built from getUpdateTag) is sent, bracketed so the tracker knows it is an
		// initial send; finally always ends the bracket.
		if ((SyncWire.initialLayout(getClass())&2)!=0 && schema.initialMatchesSyncUnits()) {
			ChunkTrackerIndex.beginInitial(player);
			try { player.connection.send(ClientboundBlockEntityDataPacket.create(this)); }
			finally { ChunkTrackerIndex.endInitial(); }
			return;
		}
		var snap = hbm$syncUnitSnapshot(schema);
		int type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType());
		// A base-0 selection asks the snapshot for the frame covering units from scratch.
		long base = snap.base(0L), mask = snap.selectedUnits(base);
		PacketWire.sendTo(snap.retainFrame(getBlockPos().asLong(),type,base,mask),player);
		ChunkTrackerIndex.snapshotSent(player,this,snap.revision());
		if (this instanceof BlobSynced bs) bs.syncBlob().sendFull(player);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		if (!(this instanceof SyncUnitSchema schema)) return super.getUpdateTag(registries);
		// On a replay client there is no publication step, so the tag is built from whatever
		// snapshot the captured state already holds. Without one, the plain tag is returned.
		if (SyncWire.replayCompat() && getLevel()!=null && getLevel().isClientSide()) {
			var tag = super.getUpdateTag(registries);
			var state = hbm$syncUnitState; var snap = state==null?null:state.snapshot();
			if (snap==null) return tag;
			var buf = SyncWire.SCRATCH.get(); buf.clear();
			VarLong.write(buf,snap.revision()); snap.writeBody(schema.syncUnitMask(),buf); schema.writeInitialExtras(buf);
			var bytes = new byte[buf.readableBytes()]; buf.getBytes(buf.readerIndex(),bytes); tag.putByteArray("hbmSync",bytes);
			return tag;
		}
		hbm$syncBind();
		var publication = hbm$syncUnitSnapshot(schema);
		int layout = SyncWire.initialLayout(getClass());
		// Patch layout writes the published body. Otherwise the schema's own initial encoding is
		// used.
		boolean patches = (layout&1)!=0 || hbm$syncRelays();
		// The cached tag is reused only if it was built at the current version and either the
		// patch layout lacks bit 2 or no initial rebuild is pending outside relaying.
		if (hbm$syncInitial!=null && hbm$syncInitialVersion==hbm$syncVersion && (patches && (layout&2)==0 || (hbm$syncDirty&2)==0 && !hbm$syncRelays())) {
			hbm$syncDirty &= ~2; ChunkTrackerIndex.initialSnapshot(this,publication,schema.initialMatchesSyncUnits());
			return hbm$syncInitial;
		}
		var buf = SyncWire.SCRATCH.get(); buf.clear();
		VarLong.write(buf,publication.revision());
		if (patches) publication.writeBody(schema.syncUnitMask(),buf); else SyncUnitFrame.writeInitial(schema,buf);
		schema.writeInitialExtras(buf);
		// Bytes are copied out because the scratch buffer is cleared and reused on every call.
		var bytes = new byte[buf.readableBytes()]; buf.getBytes(buf.readerIndex(),bytes);
		var tag = super.getUpdateTag(registries); tag.putByteArray("hbmSync",bytes);
		hbm$syncDirty &= ~2; hbm$syncInitialVersion = hbm$syncVersion;
		ChunkTrackerIndex.initialSnapshot(this,publication,schema.initialMatchesSyncUnits());
		return hbm$syncInitial = tag;
	}

	@Override public Packet<ClientGamePacketListener> getUpdatePacket() {
		// State is pushed through the sync wire, and null stops vanilla from sending its own
		// packet.
		if (this instanceof SyncUnitSchema) syncToTracking();
		return null;
	}
	/**
	 * Removal releases every sync resource. clearRemoved only re-enables watching, so publication
	 * restarts from the reset state.
	 */
	@Override public void setRemoved() { super.setRemoved(); hbm$syncRemove(); }
	@Override public void clearRemoved() { super.clearRemoved(); syncWatching(true); }
}
