/*
 * Links one turbine component block to the turbine core that owns its slot, keeps that link and
 * its shaft and stage indices saved and synced, and drives the client-side blade animation. On the
 * server, link, unlink and detach hold the live slot, and transition watches on both this block's
 * position and the core's position call unlink. A geometry-edge check and removal hooks ask the
 * core to disassemble. On the client, controller() resolves the core from the synced position, and
 * tickClient builds a new frame from the core's frame each tick, rebuilding shared blade diameters
 * when neighbouring blades change. The rest is the unit-sync machinery: pending dirty bits and
 * unit masks are published into versioned snapshots and pushed to tracking players, initial tags
 * and replay recordings are read back, and client deltas are accepted only on a matching base
 * revision.
 */
package com.cytavo.blockentity.machine.turbine;

import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blockentity.GraphResident;
import com.hbm.blockentity.Synced;
import com.hbm.blockentity.TransitionWatch;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.capability.ContractLink;
import com.hbm.client.ClientSyncRecovery;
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
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.turbine.TurbineComponentBlock;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.VarLong;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Block entity shared by every turbine component; it links to the turbine
 * core that owns its slot.
 */
public class TurbineComponentBlockEntity extends BlockEntity implements BlockEntityTicks, Synced, SyncUnitSchema, GraphResident {
	/**
	 * Live core and slot; set only by link on the server and cleared by unlink, so on the client
	 * both stay null.
	 */
	private @Nullable TurbineCoreBlockEntity controller;
	private TurbineCoreBlockEntity.@Nullable Slot slot;
	/**
	 * Registered by link at this block's position and at the core's position; any transition at
	 * either position drops the live link.
	 */
	private final TransitionWatch.Watcher slotWatch = (watched, cause) -> unlink();
	/** Last controller position observed on the client; invalidates coreLink. */
	private @Nullable BlockPos clientControllerPosition;
	/** Cached link to the core, refreshed only when the controller position changes. */
	private final ContractLink<TurbineCoreBlockEntity> coreLink =
			new ContractLink<>((world, position) -> {
				// Yields null when the chunk is not loaded or the block entity there is not a
				// core, so the link resolves to no controller.
				BlockEntity entity = ChunkUtil.blockEntityIfLoaded(world, position);
				return entity instanceof TurbineCoreBlockEntity core ? core : null;
			});
	/**
	 * Saved and synced position of the owning core, or null when detached; the client has only
	 * this field to find its controller.
	 */
	private @Nullable BlockPos controllerPosition;
	/**
	 * Both indices are -1 while unlinked; they travel as shorts in the sync unit, so they must fit
	 * in a signed 16-bit range.
	 */
	private int shaftIndex = -1;
	private int stageIndex = -1;
	/**
	 * Server-side stage taken from the slot; the client uses stageIndex instead.
	 */
	@Nullable TurbineStage stage;
	/**
	 * Replaced with a new frame rather than changed in place, so a reader of frame() gets one
	 * whole frame.
	 */
	private volatile TurbineComponentFrame frame = TurbineComponentFrame.EMPTY;
	private BlockState frontNeighbor;
	private BlockState backNeighbor;
	/**
	 * False until the first geometry check records a baseline, so that check cannot count as a
	 * neighbour change.
	 */
	private boolean neighborsKnown;
	/**
	 * Set whenever neighbours or the adjacent blades change; rebuildBladeTrain clears it for every
	 * blade in the train it measures.
	 */
	private boolean clientGeometryDirty = true;
	/**
	 * Starts at the part's size and is shrunk per blade position by rebuildBladeTrain.
	 */
	private double bladeDiameter;
	private final ContractLink<TurbineComponentBlockEntity> forwardBlade =
			new ContractLink<>(TurbineComponentBlockEntity::bladeAt);
	private final ContractLink<TurbineComponentBlockEntity> backwardBlade =
			new ContractLink<>(TurbineComponentBlockEntity::bladeAt);
	/**
	 * Blades seen on the previous client tick; a different instance marks the geometry dirty.
	 */
	private TurbineComponentBlockEntity lastForwardBlade;
	private TurbineComponentBlockEntity lastBackwardBlade;
	/**
	 * Last block state seen by tickClient; a change re-targets both blade links.
	 */
	private BlockState clientBlockState;
	/**
	 * Dirty categories as bits: 1 pending unit changes, 2 initial tag stale, 4 passed to publish.
	 * Starting at 3 forces a first snapshot and a first tag build.
	 */
	private int hbm$syncDirty = 3;
	/**
	 * Bumped each time a new snapshot is published; sending is skipped while the sent version
	 * equals it.
	 */
	private int hbm$syncVersion;
	private int hbm$syncSentVersion;
	private boolean hbm$syncBound;
	private boolean hbm$syncWatched = true;
	/**
	 * Set once a BeSyncTable entry exists, so eviction runs only once after the last tracking
	 * player leaves.
	 */
	private boolean hbm$syncedOnce;
	private CompoundTag hbm$syncInitial;
	private int hbm$syncInitialVersion;
	/**
	 * Pending unit bits, restricted to syncUnitMask, that the next snapshot publishes.
	 */
	private long hbm$syncUnits;
	/**
	 * Revision of the last unit state applied on the client; hbm$syncLoad stores it negated when
	 * the initial data does not match the units.
	 */
	private long hbm$syncClientUnitRevision;
	private SyncUnitState hbm$syncUnitState;
	private SyncUnitState.Snapshot hbm$syncPublishedUnits;

	/**
	 * Resolves a blade component at a loaded position; unloaded positions and non-blade parts give
	 * null, which ends blade-train walks.
	 */
	private static @Nullable TurbineComponentBlockEntity bladeAt(Level world, BlockPos position) {
		BlockState state = ChunkUtil.blockStateIfLoaded(world, position);
		if (state == null)
			return null;
		TurbineComponentBlockEntity component =
				TurbineComponentBlock.resolve(world, position, state);
		return component != null && component.part().role() == TurbinePart.Role.BLADES
				? component : null;
	}

	public TurbineComponentBlockEntity(BlockPos position, BlockState state) {
		this(CursedBlockEntities.MODULAR_TURBINE_COMPONENT.get(), position, state);
	}

	protected TurbineComponentBlockEntity(BlockEntityType<?> type, BlockPos position, BlockState state) {
		super(type, position, state);
		// Uses the block's part, so the blade starts at full size with zero angles and no
		// controller until the client ticks.
		this.bladeDiameter = this.part().size();
		this.frame = new TurbineComponentFrame(0, 0, this.bladeDiameter, false);
	}

	public TurbinePart part() {
		// The cast requires the block state's block to be a TurbineComponentBlock.
		return ((TurbineComponentBlock)this.getBlockState().getBlock()).part();
	}

	/** Forward flow direction, opposite to the block's facing. */
	public Direction direction() {
		return this.getBlockState().getValue(MultiblockCoreBlock.FACING).getOpposite();
	}

	public int shaftIndex() {
		return this.shaftIndex;
	}

	public TurbineComponentFrame frame() {
		return this.frame;
	}

	public @Nullable TurbineCoreBlockEntity controller() {
		// The server answers from the live link; the client resolves the core from the synced
		// position.
		if (!this.level.isClientSide())
			return this.controller;
		if (this.controllerPosition == null)
			return null;
		// The cached link is re-targeted only when the synced position moves, not on every call.
		if (!this.controllerPosition.equals(this.clientControllerPosition)) {
			this.clientControllerPosition = this.controllerPosition;
			this.coreLink.refresh(this.level, this.controllerPosition);
		}
		return this.coreLink.get(this.level, this.controllerPosition);
	}

	@Nullable BlockPos controllerPosition() {
		return this.controllerPosition;
	}

	void link(TurbineCoreBlockEntity core, TurbineCoreBlockEntity.Slot slot) {
		// Taking over a slot owned by another core first disassembles that core's structure.
		if (this.controller != null && this.controller != core)
			this.controller.disassemble();
		BlockPos corePosition = core.getBlockPos();
		// Only a new core position or shaft counts as a change worth saving and syncing; relinking
		// the same slot does not.
		boolean refreshed = !corePosition.equals(this.controllerPosition) || this.shaftIndex != slot.shaft;
		this.controller = core;
		this.slot = slot;
		slot.member = this;
		this.stage = slot.stage;
		this.controllerPosition = corePosition;
		this.shaftIndex = slot.shaft;
		// Watches both ends, so breaking either this block or the core unlinks it.
		TransitionWatch watcher = ((ServerLevel)this.level).hbm$transitions();
		watcher.watch(this.worldPosition.asLong(), this.slotWatch);
		watcher.watch(corePosition.asLong(), this.slotWatch);
		// Resetting this makes the following geometry check record a fresh baseline instead of
		// disassembling the core it just joined.
		this.neighborsKnown = false;
		this.refreshGeometryEdge();
		if (refreshed) {
			this.markChanged();
			// Category -1 sets every dirty bit, and units 1L is unit 0, the only unit in
			// syncUnitMask.
			this.syncUnitsChanged(-1, 1L);
		}
	}

	/**
	 * Stage of this component: the linked slot's stage, else the controller's
	 * stage at the synced index.
	 */
	@Nullable TurbineStage stageData() {
		// The client has no live stage, so it falls to the synced index, which must lie inside the
		// core's stage list.
		if (this.stage != null)
			return this.stage;
		TurbineCoreBlockEntity core = this.controller();
		return core != null && this.stageIndex >= 0 && this.stageIndex < core.stages.size()
				? core.stages.get(this.stageIndex) : null;
	}

	/**
	 * Stores the index of the slot's stage in the controller, saving and
	 * syncing it when it changed.
	 */
	void publishStage() {
		TurbineCoreBlockEntity core = this.controller();
		// indexOf gives -1 when the stage is no longer in the core's list, which syncs the same as
		// unlinked.
		int index = core != null && this.stage != null ? core.stages.indexOf(this.stage) : -1;
		if (this.stageIndex == index)
			return;
		this.stageIndex = index;
		this.markChanged();
		this.syncUnitsChanged(-1, 1L);
	}

	/** Drops the live slot link; the stored controller position and indices are kept. */
	private void unlink() {
		// Called from the watch callback and from detach; it needs controller and slot to be set.
		TransitionWatch watcher = ((ServerLevel)this.level).hbm$transitions();
		watcher.unwatch(this.worldPosition.asLong(), this.slotWatch);
		watcher.unwatch(this.controller.getBlockPos().asLong(), this.slotWatch);
		this.slot.member = null;
		this.slot = null;
		this.controller = null;
		this.stage = null;
		// A fluid port also retires its own state when the link drops.
		if (this instanceof TurbineFluidPortBlockEntity port) {
			port.retireForUnload();
		}
	}

	/** Unlinks and clears the stored controller position and indices. */
	void detach() {
		// Unlike unlink alone, this also clears the saved fields, then saves and syncs the
		// detached state.
		this.unlink();
		this.controllerPosition = null;
		this.stageIndex = -1;
		this.shaftIndex = -1;
		if (this instanceof TurbineFluidPortBlockEntity port) {
			port.publishView();
		}
		this.markChanged();
		this.syncUnitsChanged(-1, 1L);
	}

	public void structureChanged() {
		TurbineCoreBlockEntity core = this.controller();
		if (core != null)
			core.disassemble();
	}

	public void refreshGeometryEdge() {
		TurbinePart part = this.part();
		Direction direction = this.getBlockState().getValue(MultiblockCoreBlock.FACING);
		BlockPos shaft = this.worldPosition.above(part.shaftHeight());
		// Probes the block just past each end of the part along the shaft: dimensions[2]+1 ahead
		// of the facing and dimensions[3]+1 behind it.
		BlockState front = ChunkUtil.blockStateIfLoaded(this.level,
				shaft.relative(direction, part.dimensions()[2] + 1));
		BlockState back = ChunkUtil.blockStateIfLoaded(this.level,
				shaft.relative(direction, -part.dimensions()[3] - 1));
		// Compares state instances, so any different block state at either end counts; the first
		// call after neighborsKnown is cleared never counts.
		boolean changed = this.neighborsKnown && (front != this.frontNeighbor || back != this.backNeighbor);
		this.frontNeighbor = front;
		this.backNeighbor = back;
		this.neighborsKnown = true;
		this.clientGeometryDirty = true;
		// Only the server disassembles; the client just marks its geometry for rebuild.
		if (changed && !this.level.isClientSide())
			this.structureChanged();
	}

	@Override
	public void tickServer() {
		// The server tick only pushes pending sync to tracking players.
		this.networkPackNTTracking();
	}

	@Override
	public void tickClient() {
		TurbineCoreBlockEntity core = this.controller();
		// With no resolved core the frame is built from an empty source and marked unlinked.
		TurbineFrame source = core == null ? TurbineFrame.EMPTY : core.frame();
		if (this.part().role() == TurbinePart.Role.BLADES) {
			BlockPos shaft = this.worldPosition.above(this.part().shaftHeight());
			Direction flow = this.direction();
			if (this.clientBlockState != this.getBlockState()) {
				this.clientBlockState = this.getBlockState();
				// A new block state may change the facing, so both blade links are re-targeted to
				// the cells one step ahead and behind on the shaft.
				this.forwardBlade.refresh(this.level, shaft.relative(flow));
				this.backwardBlade.refresh(this.level, shaft.relative(flow.getOpposite()));
				this.clientGeometryDirty = true;
			}
			TurbineComponentBlockEntity front = this.forwardBlade.get(this.level, shaft.relative(flow));
			TurbineComponentBlockEntity back = this.backwardBlade.get(this.level, shaft.relative(flow.getOpposite()));
			if (front != this.lastForwardBlade || back != this.lastBackwardBlade) {
				this.lastForwardBlade = front;
				this.lastBackwardBlade = back;
				this.clientGeometryDirty = true;
			}
			if (this.clientGeometryDirty)
				this.rebuildBladeTrain();
		}
		// Built every client tick so the angles follow the core even when the geometry did not
		// change.
		this.frame = new TurbineComponentFrame(
				source.previousAngle(), source.angle(), this.bladeDiameter, core != null);
	}

	private void rebuildBladeTrain() {
		// Walks in a fixed east or south direction on the flow axis, so blades facing either way
		// along the line form one train.
		Direction forward = this.direction().getAxis() == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
		BlockPos position = this.worldPosition.above(this.part().shaftHeight());
		// Steps back to the first blade of the train; the walk stops at an unloaded cell, a
		// non-blade or a blade on the other axis.
		while (true) {
			TurbineComponentBlockEntity blade =
					bladeAt(this.level, position.relative(forward, -1));
			if (blade == null || blade.direction().getAxis() != forward.getAxis())
				break;
			position = position.relative(forward, -1);
		}
		ArrayList<TurbineComponentBlockEntity> train = new ArrayList<>();
		for (BlockPos cursor = position; ; cursor = cursor.relative(forward)) {
			TurbineComponentBlockEntity blade =
					bladeAt(this.level, cursor);
			if (blade == null || blade.direction().getAxis() != forward.getAxis())
				break;
			train.add(blade);
		}
		// With three blades of size 4 and flow equal to forward, ordinals are 2, 1, 0, giving
		// diameters 3.24, 3.6 and 4; against forward the order flips.
		for (int index = 0; index < train.size(); index++) {
			TurbineComponentBlockEntity blade = train.get(index);
			// Every blade after this one along its own flow direction
			// shrinks its diameter by a tenth.
			int ordinal = blade.direction() == forward ? train.size() - index - 1 : index;
			double diameter = blade.part().size();
			for (int step = 0; step < ordinal; step++)
				diameter *= 0.9D;
			blade.bladeDiameter = diameter;
			// Clearing the flag on every member lets the other blades in the train skip their own
			// rebuild this tick.
			blade.clientGeometryDirty = false;
		}
	}

	@Override
	public void onGraphLoad(ServerLevel world) {
		this.refreshGeometryEdge();
		// A component with no stored core has nothing to report after the geometry refresh.
		if (this.controllerPosition == null)
			return;
		// Reaches the core only when its chunk is readable, then lets the core re-attach this
		// component.
		LevelChunk chunk = MultiblockCoreBlock.readableChunk(
				world, this.controllerPosition.getX(), this.controllerPosition.getZ());
		if (chunk != null
				&& chunk.getBlockEntity(this.controllerPosition) instanceof TurbineCoreBlockEntity core)
			core.componentLoaded(this);
	}

	@Override
	public void onGraphDetach(ServerLevel world) {
		// Leaving the graph or being removed both disassemble the owning core, if one resolves.
		this.structureChanged();
	}

	@Override
	public void preRemoveSideEffects(BlockPos position, BlockState state) {
		this.structureChanged();
		super.preRemoveSideEffects(position, state);
	}

	@Override
	public void setRemoved() {
		super.setRemoved();
		// Releases the three cached links before dropping sync state.
		this.coreLink.release();
		this.forwardBlade.release();
		this.backwardBlade.release();
		this.syncRemoved();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		// Only a linked component writes its core and shaft; the stage index is not saved and
		// comes back through publishStage.
		if (this.controllerPosition != null) {
			output.putLong("controller", this.controllerPosition.asLong());
			output.putInt("shaft", this.shaftIndex);
		}
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		var controller = input.getLong("controller");
		this.controllerPosition = controller.isPresent() ? BlockPos.of(controller.get()) : null;
		// A missing key restores the unlinked value -1.
		this.shaftIndex = input.getIntOr("shaft", -1);
	}

	@Override
	public long syncUnitMask() {
		// Only unit 0 exists.
		return 1L;
	}

	@Override
	public void writeSyncUnit(int unit, ByteBuf output) {
		if (unit != 0)
			throw new IllegalArgumentException("Unknown turbine component unit " + unit);
		// Layout: presence flag, optional packed position, then shaft and stage as shorts;
		// readSyncUnit reads the same order.
		output.writeBoolean(this.controllerPosition != null);
		if (this.controllerPosition != null)
			output.writeLong(this.controllerPosition.asLong());
		output.writeShort(this.shaftIndex).writeShort(this.stageIndex);
	}

	@Override
	public void readSyncUnit(int unit, ByteBuf input) {
		if (unit != 0)
			throw new IllegalArgumentException("Unknown turbine component unit " + unit);
		this.controllerPosition = input.readBoolean() ? BlockPos.of(input.readLong()) : null;
		// readShort sign-extends, so -1 round-trips as unlinked.
		this.shaftIndex = input.readShort();
		this.stageIndex = input.readShort();
	}

	public final boolean syncBound() {
		return this.hbm$syncBound;
	}

	@Override
	public final void syncChanged(int categories) {
		this.hbm$syncDirty |= categories;
		// Category bit 1 queues every unit of the schema.
		if ((categories & 1) != 0 && this instanceof SyncUnitSchema schema)
			this.hbm$syncUnits |= schema.syncUnitMask();
	}

	@Override
	public final void syncUnitsChanged(int categories, long units) {
		// Only units inside syncUnitMask are queued.
		if ((categories & 1) != 0 && this instanceof SyncUnitSchema schema)
			this.hbm$syncUnits |= units & schema.syncUnitMask();
		this.hbm$syncDirty |= categories;
	}

	@Override
	public final void markSyncEvent() {
		// Sets all three dirty bits.
		this.hbm$syncDirty |= 7;
	}

	@Override
	public final void bindSync(SyncSource owner, int categories) {
		// A block entity is only ever a sync root, so binding it under another source is refused.
		throw new IllegalStateException("A block entity cannot be another snapshot's child");
	}

	@Override
	public final void unbindSync(SyncSource owner) {
		throw new IllegalStateException("A block entity cannot be another snapshot's child");
	}

	private void hbm$syncBind() {
		// Field bindings are set up once and removed by releaseSync.
		if (this.hbm$syncBound)
			return;
		SyncBindings.bindFields(this);
		this.hbm$syncBound = true;
	}

	@Override
	public void networkPackNT(int range) {
		// Skips when no player is watching, or when nothing is queued and the current version was
		// already sent.
		if (!this.hbm$syncWatched || (this.hbm$syncDirty & 1) == 0
				&& this.hbm$syncSentVersion == this.hbm$syncVersion)
			return;
		Level level = this.getLevel();
		if (level != null && !level.isClientSide()) {
			ServerLevel world = (ServerLevel)level;
			SyncUnitState.Snapshot units = this.hbm$syncGated(world);
			if (units == null)
				return;
			this.hbm$syncedOnce = true;
			// Records the snapshot in the sync table for the given range and, when this entity is
			// an audience provider, for its audience.
			BeSyncTable.refresh(
					units, this, world, this.getBlockPos(),
					BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(this.getType()),
					range,
					this instanceof SyncAudience lit ? lit : null);
		}
	}

	@Override
	public void networkPackNTTracking() {
		if (!this.hbm$syncWatched || (this.hbm$syncDirty & 1) == 0
				&& this.hbm$syncSentVersion == this.hbm$syncVersion)
			return;
		Level level = this.getLevel();
		if (level != null && !level.isClientSide()) {
			ServerLevel world = (ServerLevel)level;
			SyncUnitState.Snapshot units = this.hbm$syncGated(world);
			if (units != null) {
				PacketWire.sendSyncTracking(
						units, world, this.getBlockPos(),
						BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(this.getType()));
			}
		}
	}

	/**
	 * Sends the current publication to all tracking players, even when no new
	 * version was published since the last send.
	 */
	@Override
	public final void syncToTracking() {
		// Authoritative gating resends the current snapshot even if its version was already sent.
		Level level = this.getLevel();
		if (level != null && !level.isClientSide()) {
			ServerLevel world = (ServerLevel)level;
			SyncUnitState.Snapshot units = this.hbm$syncGated(world, true);
			if (units != null) {
				PacketWire.sendSyncTracking(
						units, world, this.getBlockPos(),
						BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(this.getType()));
			}
		}
	}

	/**
	 * Marks the chunk unsaved so changed persistent state gets written. Call
	 * every time persistent state changes.
	 */
	@Override
	public void markChanged() {
		ChunkUtil.markUnsaved(this);
	}

	private SyncUnitState.Snapshot hbm$syncUnitSnapshot(SyncUnitSchema schema) {
		this.hbm$syncBind();
		// While replay relaying, the unit state comes from recorded frames, so nothing is
		// published here.
		if (!this.hbm$syncRelays()) {
			// With no queued unit changes the already published snapshot is reused.
			if ((this.hbm$syncDirty & 1) == 0 && this.hbm$syncPublishedUnits != null)
				return this.hbm$syncPublishedUnits;
			if (this.hbm$syncUnitState == null)
				this.hbm$syncUnitState = new SyncUnitState(schema);
			// Publishes the queued units; bit 4 is passed as the boolean flag.
			this.hbm$syncUnitState.publish(this.hbm$syncUnits,
					(this.hbm$syncDirty & 4) != 0);
		}
		this.hbm$syncUnits = 0L;
		// Clears bits 1 and 4 but keeps bit 2, which the update-tag builder clears.
		this.hbm$syncDirty &= ~5;
		SyncUnitState.Snapshot current = this.hbm$syncUnitState.snapshot();
		// Snapshot unchanged: the version stays as it is.
		if (this.hbm$syncPublishedUnits == current)
			return current;
		if (this.hbm$syncPublishedUnits == null) {
			// The first publication retains this entity in the sync wire;
			// later ones only swap the snapshot.
			SyncWire.retain(this);
		}
		this.hbm$syncPublishedUnits = current;
		this.hbm$syncVersion++;
		return current;
	}

	private SyncUnitState hbm$syncCapture(SyncUnitSchema schema) {
		// Capture state exists only in replay-compatible mode and only on the client or on a
		// replay server; otherwise callers read units straight into the schema.
		if (!SyncWire.replayCompat())
			return null;
		Level level = this.getLevel();
		if (level == null || (!level.isClientSide()
				&& !(level.getServer() instanceof WireReplayServer)))
			return null;
		if (this.hbm$syncUnitState == null)
			this.hbm$syncUnitState = new SyncUnitState(schema);
		return this.hbm$syncUnitState;
	}

	private boolean hbm$syncRelays() {
		return SyncWire.replayCompat()
				&& this.hbm$syncUnitState != null
				&& this.hbm$syncUnitState.captured()
				&& !this.getLevel().isClientSide();
	}

	private SyncUnitState.Snapshot hbm$syncGated(ServerLevel world) {
		return hbm$syncGated(world, false);
	}

	private SyncUnitState.Snapshot hbm$syncGated(ServerLevel world, boolean authoritative) {
		if (this instanceof SyncUnitSchema schema) {
			// With no tracking player, watching stops and the table entry is evicted once, so
			// later ticks return at the first check.
			if (!PacketWire.hasPlayersTracking(world, this.getBlockPos())) {
				this.syncWatching(false);
				if (this.hbm$syncedOnce) {
					this.hbm$syncedOnce = false;
					BeSyncTable.evict(world, this.getBlockPos(), this);
				}
				return null;
			}
			SyncUnitState.Snapshot units = this.hbm$syncUnitSnapshot(schema);
			// Non-authoritative callers get null when this version was already sent.
			if (!authoritative && this.hbm$syncSentVersion == this.hbm$syncVersion)
				return null;
			// Recording the sent version here is what keeps the next tick from resending.
			this.hbm$syncSentVersion = this.hbm$syncVersion;
			return units;
		}
		return null;
	}

	private void hbm$syncRemove() {
		this.releaseSync();
		this.syncWatching(false);
	}

	/** Releases all sync state and resets it to its initial values. */
	@Override
	public final void releaseSync() {
		// Resets every sync field to its constructed values, so a reused entity starts with bits 1
		// and 2 dirty and watching again.
		if (this instanceof BlobSynced blobSource) {
			blobSource.syncBlob().release();
		}
		this.hbm$syncClientUnitRevision = 0L;
		if (this.getLevel() instanceof ServerLevel world) {
			PacketWire.dropSyncPosition(world, this.getBlockPos(), this);
		}
		if (this.getLevel() instanceof ServerLevel world) {
			this.hbm$syncedOnce = false;
			BeSyncTable.evict(world, this.getBlockPos(), this);
		}
		if (this.hbm$syncPublishedUnits != null) {
			this.hbm$syncPublishedUnits = null;
			SyncWire.release(this);
		}
		// The unit state is built lazily and may not exist yet.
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

	@Override
	public final void syncWatching(boolean watching) {
		this.hbm$syncWatched = watching;
		if (this instanceof BlobSynced blobSource) {
			blobSource.syncBlob().watching(watching);
		}
	}

	private void hbm$syncLoad(ValueInput input) {
		// Expects a VarLong revision, the unit body, the initial extras and nothing after, the
		// layout the update-tag builders write.
		Optional<ByteBuffer> bytes = input.read("hbmSync", Codec.BYTE_BUFFER);
		if (bytes.isPresent()) {
			ByteBuf buffer = Unpooled.wrappedBuffer(bytes.get());
			try {
				long revision = VarLong.read(buffer);
				SyncUnitSchema schema = (SyncUnitSchema)this;
				SyncUnitState state = this.hbm$syncCapture(schema);
				if (state == null) {
					SyncUnitFrame.readUnits(schema, buffer, true);
				} else {
					// The client keeps the recorded revision; a server capturing state takes a
					// fresh one.
					SyncUnitFrame.readUnits(schema, buffer, true, state, this.level.isClientSide()
							? revision : SyncWire.nextRevision());
				}
				schema.readInitialExtras(buffer);
				if (state != null && !this.level.isClientSide()) {
					schema.afterRelayedSyncUnits(schema.syncUnitMask(), true);
				} else {
					schema.afterInitialSyncUnits();
				}
				if (buffer.isReadable())
					throw new DecoderException("Trailing machine sync unit data");
				// A negated revision still passes the absolute-value staleness check in
				// applyUnitSync but no longer equals a positive delta base.
				this.hbm$syncClientUnitRevision = schema.initialMatchesSyncUnits()
						? revision : -revision;
			} finally {
				// The wrapped buffer is released even when decoding throws.
				buffer.release();
			}
			// Reports how many sync parts this entity expects on the client.
			if (this.level != null && this.level.isClientSide())
				ClientSyncRecovery.received(
						this.getBlockPos(), this instanceof BlobSynced ? 3 : 1);
		}
	}

	private boolean hbm$syncRecorded(ValueInput input) {
		// Only on a replay server; elsewhere the normal load path runs.
		if (this.getLevel() instanceof ServerLevel world
				&& world.getServer() instanceof WireReplayServer replay) {
			Optional<ByteBuffer> frame = input.read("hbmSyncFrame", Codec.BYTE_BUFFER);
			Optional<ByteBuffer> blob = input.read("hbmSyncBlob", Codec.BYTE_BUFFER);
			if (frame.isEmpty() && blob.isEmpty())
				return false;
			if (frame.isPresent()) {
				if (!(this instanceof SyncUnitSchema schema))
					throw new DecoderException("Recorded unit state without a schema");
				if (this.hbm$syncUnitState == null)
					this.hbm$syncUnitState = new SyncUnitState(schema);
				// A delta frame needs an existing snapshot, so an empty state first publishes
				// every unit.
				if (this.hbm$syncUnitState.snapshot() == null)
					this.hbm$syncUnitState.publish(schema.syncUnitMask());
				ByteBuf buffer = Unpooled.wrappedBuffer(frame.get());
				try {
					// The frame starts with a flag saying whether it holds all units or only
					// changes.
					boolean full = buffer.readBoolean();
					long changed = SyncUnitFrame.readUnits(
							schema, buffer, full, this.hbm$syncUnitState, SyncWire.nextRevision());
					if (buffer.isReadable())
						throw new DecoderException("Trailing machine sync unit data");
					// When the relay reports a change and the replay skips viewer ticks, a resend
					// is scheduled once the replay catches up.
					if (schema.afterRelayedSyncUnits(changed, false)
							&& replay.skipsViewerTicks())
						replay.resendWhenCaughtUp(this);
				} finally {
					buffer.release();
				}
			}
			if (blob.isPresent()) {
				if (!(this instanceof BlobSynced blobSource))
					throw new DecoderException("Recorded blob without a carrier");
				ByteBuf buffer = Unpooled.wrappedBuffer(blob.get());
				try {
					blobSource.syncBlob().ingest(buffer);
				} finally {
					buffer.release();
				}
				blobSource.flushSyncBlob();
			}
			// A recorded frame or blob replaces the normal load entirely.
			return true;
		}
		return false;
	}

	@Override
	public void loadWithComponents(ValueInput input) {
		if (SyncWire.replayCompat() && this.hbm$syncRecorded(input))
			return;
		super.loadWithComponents(input);
		this.hbm$syncLoad(input);
	}

	@Override
	public void loadCustomOnly(ValueInput input) {
		super.loadCustomOnly(input);
		this.hbm$syncLoad(input);
	}

	@Override
	public final boolean applyUnitSync(long revision, long base, ByteBuf body) {
		if (this instanceof SyncUnitSchema schema) {
			// Stale or duplicate revisions are acknowledged without applying. With stored 5,
			// revision 4 is ignored; revision 7 with base 5 applies and stores 7.
			if (revision <= Math.abs(this.hbm$syncClientUnitRevision))
				return true;
			// Base 0 is a full state; any other base must equal the stored revision, so base 6
			// against stored 5 is refused.
			if (base != 0L && base != this.hbm$syncClientUnitRevision)
				return false;
			SyncUnitState state = this.hbm$syncCapture(schema);
			if (state == null) {
				if (base == 0L) {
					SyncUnitFrame.readInitial(schema, body);
				} else {
					SyncUnitFrame.read(schema, body);
				}
			} else if (base == 0L) {
				SyncUnitFrame.readUnits(schema, body, true, state, revision);
				schema.afterInitialSyncUnits();
			} else {
				schema.afterSyncUnits(SyncUnitFrame.readUnits(
						schema, body, false, state, revision));
			}
			// The body must be fully consumed, or decoding fails before the revision advances.
			if (body.isReadable())
				throw new DecoderException("Trailing machine sync unit data");
			this.hbm$syncClientUnitRevision = revision;
			return true;
		}
		return false;
	}

	/**
	 * Sends this entity's current sync state to one player: either the
	 * vanilla block-entity packet or the published unit frame.
	 */
	public final void syncTo(ServerPlayer player) {
		if (this instanceof SyncUnitSchema schema) {
			// Classes whose initial layout has bit 2 set, and whose initial data matches the
			// units, get the vanilla packet instead of a unit frame.
			if ((SyncWire.initialLayout(this.getClass())
					& 2) != 0
					&& schema.initialMatchesSyncUnits()) {
				ChunkTrackerIndex.beginInitial(player);
				try {
					player.connection.send(
							ClientboundBlockEntityDataPacket.create(this));
				} finally {
					// The tracker's initial-send scope is closed even if sending throws.
					ChunkTrackerIndex.endInitial();
				}
				return;
			}
			SyncUnitState.Snapshot units = this.hbm$syncUnitSnapshot(schema);
			int id = BuiltInRegistries.BLOCK_ENTITY_TYPE
					.getId(this.getType());
			// Asks the snapshot for a base relative to 0 and the units that base needs, then sends
			// that frame.
			long base = units.base(0L);
			long selected = units.selectedUnits(base);
			PacketWire.sendTo(units.retainFrame(
					this.getBlockPos().asLong(), id, base, selected), player);
			ChunkTrackerIndex.snapshotSent(player, this, units.revision());
			if (this instanceof BlobSynced blobSource) {
				blobSource.syncBlob().sendFull(player);
			}
			return;
		}
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		if (this instanceof SyncUnitSchema schema) {
			// A replay-compatible client rebuilds its tag from the state it received rather than
			// from its own fields.
			if (SyncWire.replayCompat() && this.getLevel() != null
					&& this.getLevel().isClientSide())
				return this.hbm$syncReceivedTag(registries, schema);
			return this.hbm$syncUnitUpdateTag(registries, schema);
		}
		return super.getUpdateTag(registries);
	}

	private CompoundTag hbm$syncReceivedTag(
			HolderLookup.Provider registries, SyncUnitSchema schema) {
		CompoundTag tag = super.getUpdateTag(registries);
		SyncUnitState state = this.hbm$syncUnitState;
		SyncUnitState.Snapshot snapshot =
				state == null ? null : state.snapshot();
		if (snapshot == null)
			return tag;
		// The shared scratch buffer is cleared before use, and the bytes are copied out because
		// the buffer is reused.
		ByteBuf buffer = SyncWire.SCRATCH.get();
		buffer.clear();
		VarLong.write(buffer, snapshot.revision());
		snapshot.writeBody(schema.syncUnitMask(), buffer);
		schema.writeInitialExtras(buffer);
		byte[] bytes = new byte[buffer.readableBytes()];
		buffer.getBytes(buffer.readerIndex(), bytes);
		tag.putByteArray("hbmSync", bytes);
		return tag;
	}

	/**
	 * Builds the initial chunk sync tag, reusing the cached tag while its
	 * version is still current.
	 */
	private CompoundTag hbm$syncUnitUpdateTag(
			HolderLookup.Provider registries, SyncUnitSchema schema) {
		this.hbm$syncBind();
		SyncUnitState.Snapshot units = this.hbm$syncUnitSnapshot(schema);
		int layout = SyncWire.initialLayout(this.getClass());
		// Full unit bodies are written when layout bit 1 is set or while relaying; otherwise the
		// schema's initial form is written.
		boolean fullUnits = (layout & 1) != 0
				|| this.hbm$syncRelays();
		// The cached tag is reused while the version is unchanged and either full units are
		// written with layout bit 2 clear, or the tag is not marked stale and no relay is active.
		if (this.hbm$syncInitial != null
				&& this.hbm$syncInitialVersion == this.hbm$syncVersion
				&& ((fullUnits && (layout & 2) == 0)
				|| ((this.hbm$syncDirty & 2) == 0
				&& !this.hbm$syncRelays()))) {
			this.hbm$syncDirty &= ~2;
			ChunkTrackerIndex.initialSnapshot(
					this, units, schema.initialMatchesSyncUnits());
			return this.hbm$syncInitial;
		}
		ByteBuf buffer = SyncWire.SCRATCH.get();
		buffer.clear();
		VarLong.write(buffer, units.revision());
		if (fullUnits) {
			units.writeBody(schema.syncUnitMask(), buffer);
		} else {
			SyncUnitFrame.writeInitial(schema, buffer);
		}
		schema.writeInitialExtras(buffer);
		byte[] bytes = new byte[buffer.readableBytes()];
		buffer.getBytes(buffer.readerIndex(), bytes);
		CompoundTag tag = super.getUpdateTag(registries);
		tag.putByteArray("hbmSync", bytes);
		this.hbm$syncDirty &= ~2;
		this.hbm$syncInitialVersion = this.hbm$syncVersion;
		// Records which snapshot the initial tag carried, so the tracker can tell what the player
		// already has.
		ChunkTrackerIndex.initialSnapshot(
				this, units, schema.initialMatchesSyncUnits());
		this.hbm$syncInitial = tag;
		return tag;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		// Unit-synced entities push through their own channel, so no vanilla packet is returned.
		if (this instanceof SyncUnitSchema)
			this.syncToTracking();
		return null;
	}

	private void syncRemoved() {
		this.hbm$syncRemove();
	}

	@Override
	public void clearRemoved() {
		super.clearRemoved();
		// A removal that is undone resumes watching; sync state refills on the next publish.
		this.syncWatching(true);
	}

}
