/*
 * Drives a control rod along the block's facing direction: each server tick moves its insertion
 * toward a target by a fixed step and restricts the element block entities ahead by how far the
 * rod reaches each one. The rod's maximum length is the count of matching extension blocks behind
 * the block, rescanned only while geometry is flagged dirty. Control events set the target from a
 * percentage, and queries report the same percentage back. The rest is sync plumbing: changes mark
 * sync unit 0 dirty, gated snapshots are published to tracking players, and load and update-tag
 * paths carry a byte baseline under "hbmSync".
 */
package com.cytavo.blockentity.machine.lftr;

import com.hbm.packet.BlobSynced;
import com.hbm.packet.PacketWire;
import com.hbm.packet.SyncAudience;
import com.hbm.packet.SyncSource;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.lftr.MSRControlExtensionBlock;
import com.cytavo.control.ControlProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.VarLong;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class MSRControlBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity implements com.hbm.blockentity.BlockEntityTicks, com.hbm.blockentity.Synced, SyncUnitSchema, ControlProvider {
	/**
	 * Insertion change per tick, in blocks; for example, going from 0 to 1 takes 200 ticks.
	 */
	public static final double SPEED = 0.005;

	/**
	 * Current depth in blocks, from 0 up to length; on the client it is overwritten by
	 * readSyncUnit.
	 */
	private volatile double insertion;
	private volatile double targetInsertion;
	/**
	 * Count of extension blocks behind; it is not saved and is recomputed by the first scan after
	 * load.
	 */
	private int length;
	/**
	 * Starts true so the first tick scans both the extensions and the elements.
	 */
	private boolean geometryDirty = true;
	/**
	 * Positions restricted on the last scan, kept so that elements dropping out of reach can be
	 * released.
	 */
	private final List<BlockPos> controlled = new ArrayList<>();

	public MSRControlBlockEntity(BlockPos pos,BlockState state) { super(CursedBlockEntities.MSR_CONTROL.get(),pos,state); }

	public double insertion() { return insertion; }

	public double targetInsertion() { return targetInsertion; }

	public int length() { return length; }

	public Direction direction() { return getBlockState().getValue(com.cytavo.blocks.machine.lftr.MSRDirectionalBlock.FACING); }

	public void geometryChanged() { geometryDirty = true; }

	/**
	 * Rejects NaN and infinities, then clamps to [0, length], so with length 0 every target
	 * becomes 0; it only marks the chunk unsaved when the value actually changes.
	 */
	public void target(double target) {
		if (!Double.isFinite(target))
			throw new IllegalArgumentException("Non-finite MSR insertion "+target);
		target = Mth.clamp(target,0,length);
		if (targetInsertion!=target) {
			targetInsertion = target;
			markChanged();
		}
	}

	/**
	 * Walks backward from the block behind, counting extension blocks whose AXIS matches the
	 * facing axis, and stops at the first other block or the build limit. It returns -1 on an
	 * unloaded chunk so the caller keeps the old length instead of shrinking it; two extensions
	 * followed by stone give 2.
	 */
	private int extensionLength() {
		Direction rearward = direction().getOpposite();
		BlockPos cursor = worldPosition.relative(rearward);
		int length = 0;
		while (!level.isOutsideBuildHeight(cursor)) {
			var state = ChunkUtil.blockStateIfLoaded(level,cursor);
			if (state==null) return -1;
			if (!state.is(CursedBlocks.MSR_CONTROL_EXTENSION.get())||state.getValue(MSRControlExtensionBlock.AXIS)!=rearward.getAxis()) return length;
			length++;
			cursor = cursor.relative(rearward);
		}
		return length;
	}

	/**
	 * Only elements still claimed by this controller are released; unloaded ones are skipped but
	 * still dropped from the list.
	 */
	private void clearControlled() {
		for (BlockPos pos : controlled) {
			if (ChunkUtil.blockEntityIfLoaded(level,pos) instanceof MSRElementBlockEntity element&&worldPosition.equals(element.controller()))
				element.restrict(null,0);
		}
		controlled.clear();
	}

	/**
	 * Projects the offset onto the facing to get a distance, and the three equality checks then
	 * reject any position off the axis. Facing east with the position two blocks east: insertion
	 * 1.2 gives ceil 2 >= 2, so true, while insertion 1.0 gives false.
	 */
	public boolean controls(BlockPos pos) {
		Direction direction = direction();
		int relativeX = pos.getX()-worldPosition.getX();
		int relativeY = pos.getY()-worldPosition.getY();
		int relativeZ = pos.getZ()-worldPosition.getZ();
		int distance = relativeX*direction.getStepX()+relativeY*direction.getStepY()+relativeZ*direction.getStepZ();
		return distance>=1&&distance<=length&&relativeX==direction.getStepX()*distance&&
				relativeY==direction.getStepY()*distance&&relativeZ==direction.getStepZ()*distance&&Math.ceil(insertion)>=distance;
	}

	public void tickServer() {
		int nextLength = geometryDirty?extensionLength():length;
		// An unloaded chunk behind skips the whole tick, with no motion and no sync.
		if (nextLength<0) return;
		int previousLength = length;
		double previous = insertion;
		// Capping by the new length also pulls the stored target down when the rod gets shorter;
		// it is written back further down.
		double target = Math.min(targetInsertion,nextLength);
		double next = insertion;
		// Snaps to the target once within one step, so it never overshoots: 0.998 toward 1 becomes
		// 1, while 0.5 toward 1 becomes 0.505.
		if (target!=next)
			next = Math.abs(target-next)<SPEED?target:next+Math.signum(target-next)*SPEED;
		// The element scan runs only when geometry is dirty or the insertion moved.
		if (geometryDirty||next!=previous) {
			List<MSRElementBlockEntity> nextControlled = new ArrayList<>();
			List<Integer> distances = new ArrayList<>();
			int continuousLength = 0;
			for (int index = 1; index <= nextLength; index++) {
				BlockPos pos = worldPosition.relative(direction(),index);
				// An unloaded chunk ahead aborts the tick before anything is applied, leaving
				// length, insertion and the old restrictions as they were, and forces a retry next
				// tick.
				if (ChunkUtil.blockStateIfLoaded(level,pos)==null) { geometryDirty = true; return; }
				// Positions without an element are skipped without ending the run.
				if (!(ChunkUtil.blockEntityIfLoaded(level,pos) instanceof MSRElementBlockEntity element)) continue;
				// An element owned by another controller ends the run, so nothing beyond it is
				// considered.
				if (element.controller()!=null&&!element.controller().equals(worldPosition)) break;
				// This counts elements, not blocks, so gaps make it smaller than the farthest
				// distance reached.
				continuousLength++;
				// Rounding up includes an element that the rod only partly reaches.
				if (Math.ceil(next)>=index) {
					nextControlled.add(element);
					distances.add(index);
				}
			}
			// Insertion is capped by the element count; one element before a foreign one limits it
			// to 1.
			next = Math.min(next,continuousLength);
			// Elements restricted last time but no longer candidates are released if they are
			// still ours.
			for (BlockPos pos : controlled) {
				boolean retained = false;
				for (MSRElementBlockEntity element : nextControlled) if (element.getBlockPos().equals(pos)) { retained = true; break; }
				if (!retained&&ChunkUtil.blockEntityIfLoaded(level,pos) instanceof MSRElementBlockEntity element&&worldPosition.equals(element.controller()))
					element.restrict(null,0);
			}
			controlled.clear();
			for (int index = 0; index < nextControlled.size(); index++) {
				MSRElementBlockEntity element = nextControlled.get(index);
				int distance = distances.get(index);
				// This is rechecked because the cap above may have pulled the insertion back.
				if (Math.ceil(next)>=distance) {
					// The fraction is how much of this element the rod covers: insertion 1.4 gives
					// 1 for distance 1 and 0.4 for distance 2.
					element.restrict(worldPosition,Mth.clamp(next-distance+1,0,1));
					controlled.add(element.getBlockPos());
				} else if (worldPosition.equals(element.controller()))
					element.restrict(null,0);
			}
			// Cleared only after a complete scan, so aborted scans retry.
			geometryDirty = false;
		}
		length = nextLength;
		insertion = next;
		if (targetInsertion!=target) { targetInsertion = target; markChanged(); }
		if (insertion!=previous) markChanged();
		// Unit 0 carries both insertion and length; flags -1 set every dirty bit.
		if (insertion!=previous||length!=previousLength) syncUnitsChanged(-1,1L<<0);
		// Sends only if unit changes are pending or a newer snapshot version is unsent.
		networkPackNTTracking();
	}

	public void retire() {
		clearControlled();
	}

	@Override
	public void preRemoveSideEffects(BlockPos pos,BlockState state) {
		retire();
		super.preRemoveSideEffects(pos,state);
	}

	@Override
	protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput data) {
		super.saveAdditional(data);
		// Only the two depths are saved; length comes from the rescan forced by load.
		data.putDouble("rodI",insertion);
		data.putDouble("rodD",targetInsertion);
	}

	@Override
	protected void loadAdditional(net.minecraft.world.level.storage.ValueInput data) {
		super.loadAdditional(data);
		insertion = data.getDoubleOr("rodI",0);
		targetInsertion = data.getDoubleOr("rodD",0);
		geometryDirty = true;
	}

	@Override
	public long syncUnitMask() { return 1L; }

	/**
	 * Layout of unit 0: a double for insertion, then an int for length, which readSyncUnit must
	 * read in the same order.
	 */
	public void writeSyncUnit(int unit,io.netty.buffer.ByteBuf output) {
		if (unit!=0) throw new IllegalArgumentException("Unknown MSR controller unit "+unit);
		output.writeDouble(insertion);
		output.writeInt(length);
	}

	public void readSyncUnit(int unit,io.netty.buffer.ByteBuf input) {
		if (unit!=0) throw new IllegalArgumentException("Unknown MSR controller unit "+unit);
		insertion = input.readDouble();
		length = input.readInt();
	}

	@Override
	public void receiveEvent(BlockPos from,com.cytavo.control.ControlEvent event) {
		// Level 100 means fully withdrawn: with length 4 and value 25 the target is 4 - 0.25 * 4 =
		// 3.
		if (event.name.equals("lftr_ctrl_set_level"))
			target(length-Mth.clamp(event.get(com.cytavo.control.ControlEvents.LEVEL).value()/100.0,0,1)*length);
	}

	@Override
	public java.util.Map<String,com.cytavo.control.types.DataValue> getQueryData() {
		// The inverse of the set mapping, so insertion 3 of 4 reports 25; a length of 0 reports 0
		// to avoid dividing by zero.
		return Map.of("level",new com.cytavo.control.types.DataValueFloat((float)(length>0?(1-insertion/length)*100:0)));
	}

	@Override
	public List<String> getInEvents() { return List.of("lftr_ctrl_set_level"); }

	@Override
	public BlockPos getControlPos() { return worldPosition; }

	@Override
	public Level getControlWorld() { return level; }

	// ===== Synced =====
	private boolean hbm$syncBound;
	/**
	 * Bit 1 means unit changes are pending, bit 2 means the cached update tag is stale, and bit 4
	 * is passed to publish; starting at 3 forces a first publish and a fresh tag.
	 */
	private int hbm$syncDirty = 3;

	public final boolean syncBound() { return hbm$syncBound; }

	@Override
	public final void syncChanged(int flags) {
		hbm$syncDirty |= flags;
		// A change with bit 1 marks every unit in the schema.
		if ((flags&1)!=0&&(Object)this instanceof SyncUnitSchema schema)
			hbm$syncUnits |= schema.syncUnitMask();
	}

	@Override
	public final void syncUnitsChanged(int flags,long units) {
		if ((flags&1)!=0&&(Object)this instanceof SyncUnitSchema schema)
			hbm$syncUnits |= units&schema.syncUnitMask();
		hbm$syncDirty |= flags;
	}

	public final void markSyncEvent() { hbm$syncDirty |= 7; }

	public final void bindSync(SyncSource owner,int pathBit) {
		// A block entity is always a sync root, so binding it under another owner is rejected.
		throw new IllegalStateException("A block entity cannot be another snapshot's child");
	}

	public final void unbindSync(SyncSource owner) {
		throw new IllegalStateException("A block entity cannot be another snapshot's child");
	}
	
	private void hbm$syncBind() {
		if (hbm$syncBound) return;
		com.hbm.packet.SyncBindings.bindFields(this);
		hbm$syncBound = true;
	}

	/**
	 * Records registration in the sync table so eviction happens only when it is needed.
	 */
	private boolean hbm$syncedOnce;
	/**
	 * Once false, networkPackNT and networkPackNTTracking do nothing until watching is re-enabled
	 * by clearRemoved or releaseSync.
	 */
	private boolean hbm$syncWatched = true;
	private CompoundTag hbm$syncInitial;
	private int hbm$syncInitialVersion;
	/**
	 * Incremented each time a new snapshot is published; the sent version tracks what has already
	 * gone out.
	 */
	private int hbm$syncVersion;
	private int hbm$syncSentVersion;

	/**
	 * Like the tracking variant, but refreshes the shared sync table with a range and an optional
	 * audience.
	 */
	public void networkPackNT(int range) {
		if (hbm$syncWatched&&((hbm$syncDirty&1)!=0||hbm$syncSentVersion!=hbm$syncVersion)) {
			var world = getLevel();
			if (world==null||world.isClientSide()) return;
			var synced = hbm$syncGated((ServerLevel)world);
			if (synced==null) return;
			hbm$syncedOnce = true;
			com.hbm.packet.BeSyncTable.refresh(
					synced,
					this,
					(ServerLevel)world,
					getBlockPos(),
					BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType()),
					range,
					(Object)this instanceof SyncAudience audience ? audience : null
			);
		}
	}

	public void networkPackNTTracking() {
		if (hbm$syncWatched&&((hbm$syncDirty&1)!=0||hbm$syncSentVersion!=hbm$syncVersion)) {
			var world = getLevel();
			if (world==null||world.isClientSide()) return;
			var synced = hbm$syncGated((ServerLevel)world);
			if (synced==null) return;
			PacketWire.sendSyncTracking(synced,(ServerLevel)world,getBlockPos(),BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType()));
		}
	}

	/**
	 * Passes offered=true so a snapshot goes out even when its version was already sent; it does
	 * not check the watched flag.
	 */
	public final void syncToTracking() {
		var world = getLevel();
		if (world==null||world.isClientSide()) return;
		var synced = hbm$syncGated((ServerLevel)world,true);
		if (synced==null) return;
		PacketWire.sendSyncTracking(synced,(ServerLevel)world,getBlockPos(),BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType()));
	}

	/**
	 * Only marks the chunk unsaved; network sync is driven separately.
	 */
	public void markChanged() {
		ChunkUtil.markUnsaved(this);
	}

	private com.hbm.packet.SyncUnitState hbm$syncUnitState;

	private com.hbm.packet.SyncUnitState.Snapshot hbm$syncPublishedUnits;

	/**
	 * When not relaying, reuses the last publication if no unit change is pending and otherwise
	 * publishes the pending units, then clears bits 1 and 4. A new snapshot object bumps the
	 * version, and the first one is retained with SyncWire, paired with the release in
	 * releaseSync.
	 */
	private com.hbm.packet.SyncUnitState.Snapshot hbm$syncUnitSnapshot(SyncUnitSchema schema) {
		hbm$syncBind();
		if (!hbm$syncRelays()) {
			if ((hbm$syncDirty&1)==0&&hbm$syncPublishedUnits!=null) return hbm$syncPublishedUnits;
			if (hbm$syncUnitState==null) hbm$syncUnitState = new com.hbm.packet.SyncUnitState(schema);
			hbm$syncUnitState.publish(hbm$syncUnits,(hbm$syncDirty&4)!=0);
		}
		hbm$syncUnits = 0L;
		hbm$syncDirty &= ~5;
		com.hbm.packet.SyncUnitState.Snapshot current = hbm$syncUnitState.snapshot();
		if (hbm$syncPublishedUnits==current) return current;
		if (hbm$syncPublishedUnits==null) com.hbm.packet.SyncWire.retain(this);
		hbm$syncPublishedUnits = current;
		hbm$syncVersion++;
		return current;
	}

	/**
	 * A capture state exists only in replay mode and on the client or a replay server; null means
	 * frames are read straight into the fields.
	 */
	private com.hbm.packet.SyncUnitState hbm$syncCapture(SyncUnitSchema schema) {
		if (!com.hbm.packet.SyncWire.replayCompat()) return null;
		var world = getLevel();
		if (world==null||(!world.isClientSide()&&!(world.getServer() instanceof com.hbm.packet.WireReplayServer))) return null;
		if (hbm$syncUnitState==null) hbm$syncUnitState = new com.hbm.packet.SyncUnitState(schema);
		return hbm$syncUnitState;
	}

	private boolean hbm$syncRelays() {
		return com.hbm.packet.SyncWire.replayCompat()&&hbm$syncUnitState!=null&&
				hbm$syncUnitState.captured()&&!getLevel().isClientSide();
	}

	private com.hbm.packet.SyncUnitState.Snapshot hbm$syncGated(ServerLevel level) {
		return hbm$syncGated(level,false);
	}

	/**
	 * With no tracking players it stops watching, evicts a prior table entry, and returns null so
	 * callers send nothing. Otherwise it publishes and returns the snapshot only when its version
	 * is unsent, or whenever it is offered.
	 */
	private com.hbm.packet.SyncUnitState.Snapshot hbm$syncGated(ServerLevel level,boolean offered) {
		if ((Object)this instanceof SyncUnitSchema schema) {
			if (!com.hbm.packet.PacketWire.hasPlayersTracking(level,getBlockPos())) {
				syncWatching(false);
				if (hbm$syncedOnce) {
					hbm$syncedOnce = false;
					com.hbm.packet.BeSyncTable.evict(level,getBlockPos(),this);
				}
				return null;
			}
			com.hbm.packet.SyncUnitState.Snapshot publication =
					hbm$syncUnitSnapshot(schema);
			if (!offered&&hbm$syncSentVersion==hbm$syncVersion) return null;
			hbm$syncSentVersion = hbm$syncVersion;
			return publication;
		}
		return null;
	}

	private void hbm$syncRemove() {
		releaseSync();
		syncWatching(false);
	}

	/**
	 * Returns every sync field to its starting state: dirty 3, watched, unbound and revision 0, so
	 * a reused entity resyncs from scratch.
	 */
	public final void releaseSync() {
		if ((Object)this instanceof BlobSynced blob) blob.syncBlob().release();
		hbm$syncClientUnitRevision = 0;
		if (getLevel() instanceof ServerLevel world)
			com.hbm.packet.PacketWire.dropSyncPosition(world,getBlockPos(),this);
		if (getLevel() instanceof ServerLevel world) {
			hbm$syncedOnce = false;
			com.hbm.packet.BeSyncTable.evict(world,getBlockPos(),this);
		}
		if (hbm$syncPublishedUnits!=null) {
			hbm$syncPublishedUnits = null;
			com.hbm.packet.SyncWire.release(this);
		}
		if (hbm$syncUnitState!=null) hbm$syncUnitState.release();
		hbm$syncUnitState = null;
		hbm$syncUnits = 0L;
		hbm$syncInitial = null;
		hbm$syncDirty = 3;
		hbm$syncWatched = true;
		if (hbm$syncBound) {
			com.hbm.packet.SyncBindings.unbindFields(this);
			hbm$syncBound = false;
		}
	}

	public final void syncWatching(boolean watched) {
		hbm$syncWatched = watched;
		if ((Object)this instanceof BlobSynced blob) blob.syncBlob().watching(watched);
	}

	private void hbm$syncLoad(net.minecraft.world.level.storage.ValueInput input) {
		// The payload is a varlong revision, the unit bodies, then the initial extras; any
		// leftover bytes are rejected.
		java.util.Optional<java.nio.ByteBuffer> sync = input.read("hbmSync",com.mojang.serialization.Codec.BYTE_BUFFER);
		if (sync.isPresent()) {
			io.netty.buffer.ByteBuf in = io.netty.buffer.Unpooled.wrappedBuffer(sync.get());
			try {
				long revision = VarLong.read(in);
				SyncUnitSchema schema = (SyncUnitSchema)this;
				com.hbm.packet.SyncUnitState capture = hbm$syncCapture(schema);
				if (capture==null) com.hbm.packet.SyncUnitFrame.readUnits(schema,in,true);
				else com.hbm.packet.SyncUnitFrame.readUnits(schema,in,true,capture,
						(level.isClientSide()?revision:com.hbm.packet.SyncWire.nextRevision()));
				schema.readInitialExtras(in);
				if (capture!=null&&!level.isClientSide())
					schema.afterRelayedSyncUnits(schema.syncUnitMask(),true);
				else schema.afterInitialSyncUnits();
				if (in.isReadable()) throw new io.netty.handler.codec.DecoderException("Trailing machine sync unit data");
				// A negative revision marks a baseline that does not match the sync units
				hbm$syncClientUnitRevision =
						schema.initialMatchesSyncUnits() ? revision : -revision;
			} finally { in.release(); }
			if (level!=null&&level.isClientSide()) {
				int expected = (Object)this instanceof BlobSynced ? 3 : 1;
				com.hbm.client.ClientSyncRecovery.received(getBlockPos(),expected);
			}
		}
	}

	/**
	 * Only on a replay server; it loads a recorded unit frame, a blob, or both, and returning true
	 * replaces the normal load entirely.
	 */
	private boolean hbm$syncRecorded(net.minecraft.world.level.storage.ValueInput input) {
		if (!(getLevel() instanceof ServerLevel world)||!(world.getServer() instanceof com.hbm.packet.WireReplayServer server)) return false;
		java.util.Optional<java.nio.ByteBuffer> unit = input.read("hbmSyncFrame",com.mojang.serialization.Codec.BYTE_BUFFER);
		java.util.Optional<java.nio.ByteBuffer> blob = input.read("hbmSyncBlob",com.mojang.serialization.Codec.BYTE_BUFFER);
		if (unit.isEmpty()&&blob.isEmpty()) return false;
		if (unit.isPresent()) {
			if (!((Object)this instanceof SyncUnitSchema schema))
				throw new io.netty.handler.codec.DecoderException("Recorded unit state without a schema");
			if (hbm$syncUnitState==null) hbm$syncUnitState = new com.hbm.packet.SyncUnitState(schema);
			// Publishes the full mask first so that the frame has a base to apply onto.
			if (hbm$syncUnitState.snapshot()==null) hbm$syncUnitState.publish(schema.syncUnitMask());
			io.netty.buffer.ByteBuf in = io.netty.buffer.Unpooled.wrappedBuffer(unit.get());
			try {
				// A recorded frame starts with a flag telling whether it is an initial frame.
				boolean initial = in.readBoolean();
				long changed = com.hbm.packet.SyncUnitFrame.readUnits(schema,in,initial,hbm$syncUnitState,com.hbm.packet.SyncWire.nextRevision());
				if (in.isReadable()) throw new io.netty.handler.codec.DecoderException("Trailing machine sync unit data");
				if (schema.afterRelayedSyncUnits(changed,false)
						&&server.skipsViewerTicks())
					server.resendWhenCaughtUp(this);
			} finally { in.release(); }
		}
		if (blob.isPresent()) {
			if (!((Object)this instanceof BlobSynced synced))
				throw new io.netty.handler.codec.DecoderException("Recorded blob without a carrier");
			io.netty.buffer.ByteBuf in = io.netty.buffer.Unpooled.wrappedBuffer(blob.get());
			try { synced.syncBlob().ingest(in); }
			finally { in.release(); }
			synced.flushSyncBlob();
		}
		return true;
	}

	private long hbm$syncUnits;
	private long hbm$syncClientUnitRevision;

	@Override
	public void loadWithComponents(net.minecraft.world.level.storage.ValueInput input) {
		if (com.hbm.packet.SyncWire.replayCompat()&&hbm$syncRecorded(input)) return;
		super.loadWithComponents(input);
		hbm$syncLoad(input);
	}

	@Override
	public void loadCustomOnly(net.minecraft.world.level.storage.ValueInput input) {
		super.loadCustomOnly(input);
		hbm$syncLoad(input);
	}

	/**
	 * Ignores stale revisions, comparing against the absolute value so negative baselines still
	 * count, and rejects deltas whose base differs from the stored revision. With stored 5:
	 * revision 5 is ignored, revision 7 on base 5 applies, and revision 7 on base 6 returns false.
	 * A stored -5 makes every delta fail until a base-0 frame arrives.
	 */
	public final boolean applyUnitSync(long revision,long baseRevision,io.netty.buffer.ByteBuf input) {
		if (!((Object)this instanceof SyncUnitSchema schema)) return false;
		if (revision<=Math.abs(hbm$syncClientUnitRevision)) return true;
		if (baseRevision!=0&&baseRevision!=hbm$syncClientUnitRevision) return false;
		com.hbm.packet.SyncUnitState capture = hbm$syncCapture(schema);
		if (capture==null) {
			if (baseRevision==0) com.hbm.packet.SyncUnitFrame.readInitial(schema,input);
			else com.hbm.packet.SyncUnitFrame.read(schema,input);
		} else if (baseRevision==0) {
			com.hbm.packet.SyncUnitFrame.readUnits(schema,input,true,capture,revision);
			schema.afterInitialSyncUnits();
		} else schema.afterSyncUnits(com.hbm.packet.SyncUnitFrame.readUnits(schema,input,false,capture,revision));
		if (input.isReadable()) throw new io.netty.handler.codec.DecoderException("Trailing machine sync unit data");
		hbm$syncClientUnitRevision = revision;
		return true;
	}

	/**
	 * When layout bit 2 is set and the baseline matches the units, sends the block entity data
	 * packet inside an initial bracket; otherwise it sends a frame of all units plus the full
	 * blob.
	 */
	public final void syncTo(net.minecraft.server.level.ServerPlayer player) {
		if (!((Object)this instanceof SyncUnitSchema schema)) return;
		int layout = com.hbm.packet.SyncWire.initialLayout(getClass());
		if ((layout&2)!=0&&schema.initialMatchesSyncUnits()) {
			com.hbm.packet.ChunkTrackerIndex.beginInitial(player);
			try { player.connection.send(net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this)); }
			finally { com.hbm.packet.ChunkTrackerIndex.endInitial(); }
			return;
		}
		var publication = hbm$syncUnitSnapshot(schema);
		int id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType());
		long all = publication.base(0L);
		long baseline = publication.selectedUnits(all);
		var frame = publication.retainFrame(getBlockPos().asLong(),id,all,baseline);
		com.hbm.packet.PacketWire.sendTo(frame,player);
		com.hbm.packet.ChunkTrackerIndex.snapshotSent(player,this,publication.revision());
		if ((Object)this instanceof BlobSynced synced) synced.syncBlob().sendFull(player);
	}

	@Override
	public CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
		if ((Object)this instanceof SyncUnitSchema schema) {
			// On a replay client it re-encodes the snapshot it received instead of its own fields.
			if (com.hbm.packet.SyncWire.replayCompat()&&getLevel()!=null&&getLevel().isClientSide()) {
				CompoundTag tag = super.getUpdateTag(registries);
				com.hbm.packet.SyncUnitState state = hbm$syncUnitState;
				com.hbm.packet.SyncUnitState.Snapshot received = state==null?null:state.snapshot();
				if (received==null) return tag;
				io.netty.buffer.ByteBuf out = com.hbm.packet.SyncWire.SCRATCH.get();
				out.clear();
				VarLong.write(out,received.revision());
				received.writeBody(schema.syncUnitMask(),out);
				schema.writeInitialExtras(out);
				byte[] bytes = new byte[out.readableBytes()];
				out.getBytes(out.readerIndex(),bytes);
				tag.putByteArray("hbmSync",bytes);
				return tag;
			}
			hbm$syncBind();
			var published = hbm$syncUnitSnapshot(schema);
			int layout = com.hbm.packet.SyncWire.initialLayout(getClass());
			boolean fromPublication = (layout&1)!=0||hbm$syncRelays();
			// The cached tag is reused only if it was built at the current version and either the
			// layout publishes without bit 2 or no tag refresh is pending outside relay mode.
			if (hbm$syncInitial!=null&&hbm$syncInitialVersion==hbm$syncVersion&&
					(fromPublication&&(layout&2)==0||(hbm$syncDirty&2)==0&&!hbm$syncRelays())) {
				hbm$syncDirty &= ~2;
				com.hbm.packet.ChunkTrackerIndex.initialSnapshot(this,published,schema.initialMatchesSyncUnits());
				return hbm$syncInitial;
			}
			io.netty.buffer.ByteBuf out = com.hbm.packet.SyncWire.SCRATCH.get();
			out.clear();
			VarLong.write(out,published.revision());
			// Either copies the published snapshot or encodes the fields directly, depending on
			// layout bit 1 or relay mode.
			if (fromPublication) published.writeBody(schema.syncUnitMask(),out);
			else com.hbm.packet.SyncUnitFrame.writeInitial(schema,out);
			schema.writeInitialExtras(out);
			byte[] bytes = new byte[out.readableBytes()];
			out.getBytes(out.readerIndex(),bytes);
			CompoundTag tag = super.getUpdateTag(registries);
			tag.putByteArray("hbmSync",bytes);
			hbm$syncDirty &= ~2;
			hbm$syncInitialVersion = hbm$syncVersion;
			com.hbm.packet.ChunkTrackerIndex.initialSnapshot(this,published,schema.initialMatchesSyncUnits());
			hbm$syncInitial = tag;
			return tag;
		}
		return super.getUpdateTag(registries);
	}

	public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
		// State goes out as sync unit frames instead of a vanilla update packet
		if ((Object)this instanceof SyncUnitSchema) syncToTracking();
		return null;
	}

	@Override
	public void setRemoved() {
		super.setRemoved();
		// Drops all sync registration and retained snapshots; clearRemoved only restores watching.
		hbm$syncRemove();
	}

	@Override
	public void clearRemoved() {
		super.clearRemoved();
		syncWatching(true);
	}
}
