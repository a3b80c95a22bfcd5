/*
 * Server-side state and client sync for one elevator floor door: its floor number, door opening,
 * call light and optional paint skin. The door finds its cage centre, the block behind it, and
 * through ElevatorPulleyIndex the pulley above that centre; call() and tickServer() reach the
 * cabin through that pulley. Each server tick the door re-links if its facing changed, recomputes
 * the call light from the cabin's floor buttons, and closes itself once the cabin that opened it
 * has left. Every field change goes through an hbm$syncSet setter that marks unit 0 dirty.
 * Snapshots are then published, gated on tracking players and sent, and the same unit format is
 * read back on load and on the client.
 */
package com.cytavo.blockentity.machine.elevator;

import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blockentity.GraphResident;
import com.hbm.blockentity.Synced;
import com.hbm.blocks.multiblock.MultiblockGeometryCellBlock;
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
import com.cytavo.blocks.machine.elevator.ElevatorFloorBlock;
import com.cytavo.entity.logic.ElevatorCabinEntity;
import com.cytavo.inventory.container.ElevatorFloorMenu;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.VarLong;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * One floor entrance's state: the floor it serves, how far its door is open
 * (mirrored onto the {@code OPEN} block state) and whether its call light is
 * lit. Linked to the {@link ElevatorPulleyBlockEntity} above its cage for call
 * routing.
 */
public final class ElevatorFloorBlockEntity extends BlockEntity implements BlockEntityTicks, Synced, SyncUnitSchema, MenuProvider, GraphResident {
	/**
	 * Written only through the hbm$syncSet setters, so that each change also marks sync unit 0
	 * dirty.
	 */
	private volatile int floor;
	private volatile float opening;
	private volatile boolean callLit;
	/** Door skin block state, or {@code null} when unpainted. */
	private volatile @Nullable BlockState paint;

	/**
	 * Resolves the pulley entity at pulleyPosition through ElevatorLinks::pulley; refreshLinks
	 * re-points it and setRemoved releases it.
	 */
	private final ContractLink<ElevatorPulleyBlockEntity> pulley = new ContractLink<>(ElevatorLinks::pulley);
	private @Nullable BlockPos pulleyPosition; // the pulley directly above the cage's centre
	private @Nullable BlockPos center; // the block behind this door, the cage's centre
	private @Nullable Direction linkFacing;
	/**
	 * UUID of the cabin that last opened this door through followCabin; tickServer looks it up
	 * while the door is open.
	 */
	private @Nullable UUID occupant;

	public ElevatorFloorBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.ELEVATOR_FLOOR.get(), pos, state);
		// The field starts at 0, so this setter does change it to 1 and marks the unit dirty; 1 is
		// also the default that loadAdditional uses when no floor is saved.
		this.hbm$syncSet$ElevatorFloorBlockEntity$floor(1);
	}

	public int floor() {
		return this.floor;
	}

	public float opening() {
		return this.opening;
	}

	public boolean callLit() {
		return this.callLit;
	}

	public @Nullable BlockState paint() {
		return this.paint;
	}

	public @Nullable BlockPos pulleyPosition() {
		return this.pulleyPosition;
	}

	public void floor(int floor) {
		// An unchanged floor returns here, so no index update, save mark or packet is made.
		if (this.floor == floor)
			return;
		this.hbm$syncSet$ElevatorFloorBlockEntity$floor(floor);
		// Re-register with the pulley index under the new floor.
		if (this.level instanceof ServerLevel world && this.center != null)
			ElevatorPulleyIndex.watch(world, this.center, this.worldPosition, floor);
		this.markChanged();
		// Pushes the new state to tracking players at once, even when this version was already
		// sent.
		this.syncToTracking();
	}

	/** Sets the door skin once; returns {@code false} if the door is already painted. */
	public boolean paint(BlockState skin) {
		// Paint can be set only once; nothing in this class clears it outside loading and sync.
		if (this.paint != null)
			return false;
		this.hbm$syncSet$ElevatorFloorBlockEntity$paint(skin);
		this.markChanged();
		this.syncToTracking();
		return true;
	}

	/**
	 * Sets the door opening and mirrors it onto the {@code OPEN} block state.
	 */
	private void open(float value) {
		// Compares raw bits, so 0f and -0f count as different values and a NaN equals a NaN with
		// the same bits.
		if (Float.floatToRawIntBits(this.opening) == Float.floatToRawIntBits(value))
			return;
		this.hbm$syncSet$ElevatorFloorBlockEntity$opening(value);
		// The opening is stored and sent before the block checks below, so a door whose block is
		// gone still records the new value.
		this.syncToTracking();

		if (this.level instanceof ServerLevel world) {
			BlockState state = ChunkUtil.blockStateIfLoaded(world, this.worldPosition);
			if (state == null || !(state.getBlock() instanceof ElevatorFloorBlock))
				return;

			// Any positive opening counts as open: 0.25 sets OPEN true and 0 sets it false. Flag 3
			// updates neighbours and sends the change to clients.
			boolean open = value > 0f;
			if (state.getValue(ElevatorFloorBlock.OPEN) != open)
				world.setBlock(this.worldPosition, state.setValue(ElevatorFloorBlock.OPEN, open), 3);

			// open or close the geometry cell above the door as well
			BlockPos top = this.worldPosition.above();
			// The cell above is changed only when chunkIfLoaded finds its chunk.
			if (ChunkUtil.chunkIfLoaded(world, top) != null)
				MultiblockGeometryCellBlock.setCellOpen(world, top, this.worldPosition, open);
		}
	}

	// opens the door for the given cabin; tickServer closes it once that cabin
	// is gone or no longer beside the door
	public void followCabin(ElevatorCabinEntity cabin, float value) {
		// The occupant is recorded before opening, so the next tickServer keeps the door open only
		// while this cabin stays beside it.
		this.occupant = cabin.getUUID();
		this.open(value);
	}

	public void call() {
		// Does nothing when no pulley is linked or the pulley has no cabin; otherwise the cabin is
		// called to this door's floor.
		ElevatorPulleyBlockEntity pulley = this.pulleyPosition == null ? null : this.pulley.get(this.level, this.pulleyPosition);
		ElevatorCabinEntity cabin = pulley == null ? null : pulley.cabin();
		if (cabin != null)
			cabin.call(this.floor);
	}

	/** Re-anchors to the cage and the pulley directly above its centre block. */
	public void refreshLinks() {
		// Server only. The old centre is unwatched first so that the index keeps no entry for a
		// position this door no longer faces.
		if (!(this.level instanceof ServerLevel world))
			return;
		Direction facing = this.getBlockState().getValue(ElevatorFloorBlock.FACING);
		if (this.center != null)
			ElevatorPulleyIndex.unwatch(world, this.center, this.worldPosition);
		this.linkFacing = facing;
		// The centre is one block against the facing: a door facing north gets
		// worldPosition.south() as its centre.
		this.center = this.worldPosition.relative(facing.getOpposite());
		ElevatorPulleyIndex.watch(world, this.center, this.worldPosition, this.floor);
		// pulleyPosition becomes null when the index finds no pulley above the centre, which
		// disables call() and the cabin checks in tickServer.
		ElevatorPulleyBlockEntity pulley = ElevatorPulleyIndex.above(world, this.center);
		this.pulleyPosition = pulley == null ? null : pulley.getBlockPos();
		if (this.pulleyPosition != null)
			this.pulley.refresh(world, this.pulleyPosition);
	}

	@Override
	public void onGraphLoad(ServerLevel level) {
		// Links are rebuilt on every graph load, because center and pulleyPosition are not saved.
		this.refreshLinks();
	}

	@Override
	public void onGraphDetach(ServerLevel level) {
		// Removes this door's index entry; the stored centre stays as it was.
		if (this.center != null)
			ElevatorPulleyIndex.unwatch(level, this.center, this.worldPosition);
	}

	@Override
	public void tickServer() {
		// re-anchor whenever the facing differs from the one last linked with
		if (this.getBlockState().getValue(ElevatorFloorBlock.FACING) != this.linkFacing)
			this.refreshLinks();

		ElevatorPulleyBlockEntity pulley = this.pulleyPosition == null ? null : this.pulley.get(this.level, this.pulleyPosition);
		ElevatorCabinEntity cabin = pulley == null ? null : pulley.cabin();

		// The light is lit when any FLOOR button for this floor is enabled or has pressedTicks of
		// 0 or more. Only a change is synced.
		boolean lit = false;
		if (cabin != null) {
			for (ElevatorButton button : cabin.buttons())
				if (button.kind() == ElevatorButton.Kind.FLOOR
					&& button.floor() == this.floor
					&& (cabin.buttonEnabled(button) || cabin.pressedTicks(button) >= 0)) {
					lit = true;
					break;
				}
		}
		if (this.callLit != lit) {
			this.hbm$syncSet$ElevatorFloorBlockEntity$callLit(lit);
			this.syncToTracking();
		}

		// Close the door once its cabin is gone or no longer beside it.
		if (this.opening > 0f) {
			// tickServer runs on the server, so the cast holds. With no occupant or an entity that
			// is not a cabin, the door closes.
			Entity e = this.occupant == null ? null : ((ServerLevel)this.level).getEntity(this.occupant);
			if (!(e instanceof ElevatorCabinEntity c) || !this.isAdjacent(c))
				this.open(0f);
		}
		// Sends a snapshot only when a unit is dirty or the latest version has not yet been sent.
		this.networkPackNTTracking();
	}

	// True when the cabin's block is level with this door and one block beside
	// it horizontally.
	private boolean isAdjacent(ElevatorCabinEntity cabin) {
		// Adding 0.5 before flooring picks the block the cabin's middle is in: y 64.6 gives 65.1,
		// so block 65. For a door at (10,64,10), a cabin block at (11,64,10) gives 1+0 = 1 and is
		// adjacent; (11,64,11) gives 2 and is not.
		BlockPos cabinPos = BlockPos.containing(cabin.getX(), cabin.getY() + 0.5, cabin.getZ());
		int dx = cabinPos.getX() - this.worldPosition.getX();
		int dz = cabinPos.getZ() - this.worldPosition.getZ();
		return cabinPos.getY() == this.worldPosition.getY()
			&& Math.abs(dx) + Math.abs(dz) == 1;
	}

	public boolean stillValid(Player player) {
		// 64 is 8 squared, so the player must be in the same level and within 8 blocks of the
		// block centre.
		return player.level() == this.level
			&& player.position().distanceToSqr(Vec3.atCenterOf(this.worldPosition)) <= 64;
	}

	@Override
	public Component getDisplayName() {
		// The floor number is passed as the argument of the translation.
		return Component.translatable("gui.cytavo.evfloor", this.floor);
	}

	@Override
	public AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player) {
		return new ElevatorFloorMenu(id, playerInventory, this);
	}

	@Override
	public void setRemoved() {
		super.setRemoved();
		// After the vanilla removal, the pulley link and then all sync state are released.
		this.pulley.release();
		this.com$hbm$blockentity$Synced$setRemoved();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		// Only floor and paint are saved. Opening and callLit are not written here; callLit is
		// recomputed every tick.
		output.putInt("floor", this.floor);
		if (this.paint != null)
			output.store("paint", BlockState.CODEC, this.paint);
	}

	/** On the client, re-renders the block when the paint changed. */
	private void refreshPaint(@Nullable BlockState previous) {
		// Compares by reference and acts only on the client. Flag 0 asks the renderer to redraw
		// the block without further updates.
		if (paint != previous && this.level != null && this.level.isClientSide()) {
			BlockState state = this.getBlockState();
			this.level.sendBlockUpdated(this.worldPosition, state, state, 0);
		}
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		BlockState previousPaint = this.paint;
		// A missing floor loads as 1 and a missing paint as null, which are the same values a new
		// door has.
		this.hbm$syncSet$ElevatorFloorBlockEntity$floor(input.getIntOr("floor", 1));
		this.hbm$syncSet$ElevatorFloorBlockEntity$paint(input.read("paint", BlockState.CODEC).orElse(null));
		this.refreshPaint(previousPaint);
		// keep the pulley index entry in step with the loaded floor
		if (this.level instanceof ServerLevel world && this.center != null)
			ElevatorPulleyIndex.watch(world, this.center, this.worldPosition, this.floor);
	}

	// ----- SyncUnitSchema -----

	@Override
	public long syncUnitMask() {
		// One sync unit, unit 0, whose bit is 1L; every field below travels in it.
		return 1L;
	}

	@Override
	public void writeSyncUnit(int unit, ByteBuf buf) {
		if (unit != 0)
			throw new IllegalArgumentException("Invalid elevator floor sync unit " + unit);
		// Wire layout: int floor, float opening, boolean callLit, then the paint state id, or -1
		// for no paint. readSyncUnit reads them in the same order.
		buf.writeInt(this.floor);
		buf.writeFloat(this.opening);
		buf.writeBoolean(this.callLit);
		buf.writeInt(this.paint == null ? -1 : Block.getId(this.paint));
	}

	@Override
	public void readSyncUnit(int unit, ByteBuf buf) {
		if (unit != 0)
			throw new IllegalArgumentException("Invalid elevator floor sync unit " + unit);
		BlockState previousPaint = this.paint;
		this.hbm$syncSet$ElevatorFloorBlockEntity$floor(buf.readInt());
		this.hbm$syncSet$ElevatorFloorBlockEntity$opening(buf.readFloat());
		this.hbm$syncSet$ElevatorFloorBlockEntity$callLit(buf.readBoolean());
		int paint = buf.readInt();
		// Only -1 and valid state ids below the registry size are accepted; any other value aborts
		// the read.
		if (paint < -1 || paint >= Block.BLOCK_STATE_REGISTRY.size())
			throw new IllegalArgumentException("Invalid elevator paint state " + paint);
		this.hbm$syncSet$ElevatorFloorBlockEntity$paint(paint < 0 ? null : Block.stateById(paint));
		this.refreshPaint(previousPaint);
	}

	// ----- Sync unit setters -----

	public final void hbm$syncSet$ElevatorFloorBlockEntity$floor(int floor) {
		if (this.floor != floor) {
			this.floor = floor;
			// Policies 3 set dirty bits 1 and 2. Bit 1 adds unit 0 to the pending units, and bit 2
			// marks the cached initial tag stale.
			this.syncUnitsChanged(3, 1L);
		}
	}

	public final void hbm$syncSet$ElevatorFloorBlockEntity$opening(float opening) {
		// Raw-bit comparison, the same as in open().
		if (Float.floatToRawIntBits(this.opening) != Float.floatToRawIntBits(opening)) {
			this.opening = opening;
			this.syncUnitsChanged(3, 1L);
		}
	}

	public final void hbm$syncSet$ElevatorFloorBlockEntity$callLit(boolean callLit) {
		if (this.callLit != callLit) {
			this.callLit = callLit;
			this.syncUnitsChanged(3, 1L);
		}
	}

	public final void hbm$syncSet$ElevatorFloorBlockEntity$paint(@Nullable BlockState paint) {
		if (this.paint != paint) {
			// While the fields are bound, the binding follows the paint value: the old state is
			// unbound and the new one is bound with the same policies and unit.
			boolean wasBound = this.syncBound();
			if (wasBound)
				SyncBindings.unbind(this, this.paint);
			this.paint = paint;
			if (wasBound)
				this.bindSyncValue(paint, 3, 1L);
			this.syncUnitsChanged(3, 1L);
		}
	}

	// ----- Synced runtime -----

	static {
		// Registers paint as a bound field for this class, with policies 3 on unit 1L, the same
		// values the paint setter uses.
		SyncBindings.field(ElevatorFloorBlockEntity.class, "paint", 3, 1L);
	}

	/**
	 * Dirty bits: 1 means units are pending, 2 means the initial tag must be rebuilt, 4 means an
	 * event that is passed to publish.
	 */
	private int hbm$syncDirty;
	/**
	 * Raised by each newly published snapshot; hbm$syncGated compares it with hbm$syncSentVersion
	 * to decide whether to send.
	 */
	private int hbm$syncVersion;
	private int hbm$syncSentVersion;
	private boolean hbm$syncBound;
	private boolean hbm$syncWatched;
	private boolean hbm$syncedOnce;
	/**
	 * Cached update tag, valid while hbm$syncInitialVersion equals hbm$syncVersion.
	 */
	private CompoundTag hbm$syncInitial;
	private int hbm$syncInitialVersion;
	private long hbm$syncUnits;
	/**
	 * Last applied revision on the receiving side; hbm$syncLoad stores it negated when the initial
	 * state does not match the units.
	 */
	private long hbm$syncClientUnitRevision;
	private SyncUnitState hbm$syncUnitState;
	private SyncUnitState.Snapshot hbm$syncPublishedUnits;

	{
		// A fresh entity starts dirty and watched, so its first pack publishes a snapshot and
		// builds an initial tag.
		this.hbm$syncDirty = 3;
		this.hbm$syncWatched = true;
	}

	public final boolean syncBound() {
		return this.hbm$syncBound;
	}

	@Override
	public final void syncChanged(int policies) {
		this.hbm$syncDirty |= policies;
		// With bit 1, every unit of the schema is marked pending.
		if ((policies & 1) != 0 && this instanceof SyncUnitSchema schema)
			this.hbm$syncUnits |= schema.syncUnitMask();
	}

	@Override
	public final void syncUnitsChanged(int policies, long units) {
		if ((policies & 1) != 0 && this instanceof SyncUnitSchema schema)
			this.hbm$syncUnits |= units & schema.syncUnitMask();
		this.hbm$syncDirty |= policies;
	}

	public final void markSyncEvent() {
		// Sets all three bits, including the event bit 4 that hbm$syncUnitSnapshot passes to
		// publish.
		this.hbm$syncDirty |= 7;
	}

	public final void bindSync(SyncSource owner, int policies) {
		throw new IllegalStateException("A block entity cannot be another snapshot's child");
	}

	public final void unbindSync(SyncSource owner) {
		throw new IllegalStateException("A block entity cannot be another snapshot's child");
	}

	private void hbm$syncBind() {
		// Runs once; later calls return until releaseSync clears the flag.
		if (this.hbm$syncBound)
			return;
		SyncBindings.bindFields(this);
		this.hbm$syncBound = true;
	}

	public void networkPackNT(int range) {
		// && binds tighter than ||, so this returns when not watched, or when no unit is pending
		// and the latest version was already sent.
		if (!this.hbm$syncWatched || (this.hbm$syncDirty & 1) == 0 && this.hbm$syncSentVersion == this.hbm$syncVersion)
			return;
		Level level = this.getLevel();
		if (level == null || level.isClientSide())
			return;
		ServerLevel world = (ServerLevel)level;
		SyncUnitState.Snapshot snapshot = this.hbm$syncGated(world);
		if (snapshot == null)
			return;
		this.hbm$syncedOnce = true;
		// Passes this entity as the audience when it implements SyncAudience, and null otherwise.
		BeSyncTable.refresh(
			snapshot,
			this,
			world,
			this.getBlockPos(),
			BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(this.getType()),
			range,
			(Object)this instanceof SyncAudience audience ? audience : null
		);
	}

	public void networkPackNTTracking() {
		if (!this.hbm$syncWatched || (this.hbm$syncDirty & 1) == 0 && this.hbm$syncSentVersion == this.hbm$syncVersion)
			return;
		Level level = this.getLevel();
		if (level == null || level.isClientSide())
			return;
		ServerLevel world = (ServerLevel)level;
		SyncUnitState.Snapshot snapshot = this.hbm$syncGated(world);
		if (snapshot != null)
			PacketWire.sendSyncTracking(
				snapshot,
				world,
				this.getBlockPos(),
				BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(this.getType())
			);
	}

	public final void syncToTracking() {
		Level level = this.getLevel();
		if (level == null || level.isClientSide())
			return;
		ServerLevel world = (ServerLevel)level;
		// Forced, so the current snapshot is sent even if its version already went out; used right
		// after a field changes.
		SyncUnitState.Snapshot snapshot = this.hbm$syncGated(world, true);
		if (snapshot != null)
			PacketWire.sendSyncTracking(
				snapshot,
				world,
				this.getBlockPos(),
				BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(this.getType())
			);
	}

	public void markChanged() {
		ChunkUtil.markUnsaved(this);
	}

	private SyncUnitState.Snapshot hbm$syncUnitSnapshot(SyncUnitSchema schema) {
		this.hbm$syncBind();
		// While relaying, the captured state is the source of snapshots, so nothing is published
		// here.
		if (!this.hbm$syncRelays()) {
			// With no pending units, the published snapshot is reused as it is.
			if ((this.hbm$syncDirty & 1) == 0 && this.hbm$syncPublishedUnits != null)
				return this.hbm$syncPublishedUnits;
			if (this.hbm$syncUnitState == null)
				this.hbm$syncUnitState = new SyncUnitState(schema);
			this.hbm$syncUnitState.publish(
				this.hbm$syncUnits,
				(this.hbm$syncDirty & 4) != 0
			);
		}
		// Pending units and bits 1 and 4 are cleared; bit 2 stays until an update tag is built.
		this.hbm$syncUnits = 0L;
		this.hbm$syncDirty &= ~5;
		SyncUnitState.Snapshot snapshot = this.hbm$syncUnitState.snapshot();
		// The same snapshot object keeps the version, so hbm$syncGated does not resend it.
		if (this.hbm$syncPublishedUnits == snapshot)
			return snapshot;
		// The first publish retains this entity in SyncWire; releaseSync releases it again.
		if (this.hbm$syncPublishedUnits == null)
			SyncWire.retain(this);
		this.hbm$syncPublishedUnits = snapshot;
		++this.hbm$syncVersion;
		return snapshot;
	}

	// Returns the unit state that received frames are captured into; only used
	// under replay compatibility, on a client or on a replay server.
	private SyncUnitState hbm$syncCapture(SyncUnitSchema schema) {
		// Returns null whenever replay compatibility is off, or when the level is a normal server.
		if (!SyncWire.replayCompat())
			return null;
		Level level = this.getLevel();
		if (level == null || !(level.isClientSide() || level.getServer() instanceof WireReplayServer))
			return null;
		if (this.hbm$syncUnitState == null)
			this.hbm$syncUnitState = new SyncUnitState(schema);
		return this.hbm$syncUnitState;
	}

	private boolean hbm$syncRelays() {
		// True on a server whose unit state was captured from recorded frames; that state is then
		// relayed instead of being published fresh.
		return SyncWire.replayCompat()
			&& this.hbm$syncUnitState != null
			&& this.hbm$syncUnitState.captured()
			&& !this.getLevel().isClientSide();
	}

	private SyncUnitState.Snapshot hbm$syncGated(ServerLevel world) {
		return this.hbm$syncGated(world, false);
	}

	// With force set, the current snapshot is returned even when this version
	// was already sent; without it, only a new version is returned.
	private SyncUnitState.Snapshot hbm$syncGated(ServerLevel world, boolean force) {
		if (!(this instanceof SyncUnitSchema schema))
			return null;
		// With no player tracking the position, watching stops and the networkPackNT calls return
		// early until syncWatching(true) is called. A position that networkPackNT put in
		// BeSyncTable is evicted once.
		if (!PacketWire.hasPlayersTracking(world, this.getBlockPos())) {
			this.syncWatching(false);
			if (this.hbm$syncedOnce) {
				this.hbm$syncedOnce = false;
				BeSyncTable.evict(world, this.getBlockPos(), this);
			}
			return null;
		}
		SyncUnitState.Snapshot snapshot = this.hbm$syncUnitSnapshot(schema);
		if (force || this.hbm$syncSentVersion != this.hbm$syncVersion) {
			this.hbm$syncSentVersion = this.hbm$syncVersion;
			return snapshot;
		}
		return null;
	}

	private void hbm$syncRemove() {
		this.releaseSync();
		this.syncWatching(false);
	}

	public final void releaseSync() {
		// Resets to the state of a fresh entity: dirty 3 and watched, with no units, snapshot,
		// cached tag or bindings.
		if ((Object)this instanceof BlobSynced source)
			source.syncBlob().release();
		this.hbm$syncClientUnitRevision = 0L;
		if (this.getLevel() instanceof ServerLevel world)
			PacketWire.dropSyncPosition(world, this.getBlockPos(), this);
		if (this.getLevel() instanceof ServerLevel world) {
			this.hbm$syncedOnce = false;
			BeSyncTable.evict(world, this.getBlockPos(), this);
		}
		if (this.hbm$syncPublishedUnits != null) {
			this.hbm$syncPublishedUnits = null;
			SyncWire.release(this);
		}
		if (this.hbm$syncUnitState != null)
			this.hbm$syncUnitState.release();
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

	public final void syncWatching(boolean watching) {
		this.hbm$syncWatched = watching;
		if ((Object)this instanceof BlobSynced source)
			source.syncBlob().watching(watching);
	}

	private void hbm$syncLoad(ValueInput input) {
		// Layout: VarLong revision, the units, then the schema's initial extras. Any trailing byte
		// aborts the load, and the buffer is released in every case.
		Optional<ByteBuffer> data = input.read("hbmSync", Codec.BYTE_BUFFER);
		if (data.isEmpty())
			return;
		ByteBuf buf = Unpooled.wrappedBuffer(data.get());
		try {
			long revision = VarLong.read(buf);
			SyncUnitSchema schema = (SyncUnitSchema)this;
			SyncUnitState capture = this.hbm$syncCapture(schema);
			if (capture == null)
				SyncUnitFrame.readUnits(schema, buf, true);
			else
				SyncUnitFrame.readUnits(
					schema,
					buf,
					true,
					capture,
					this.level.isClientSide() ? revision : SyncWire.nextRevision()
				);
			schema.readInitialExtras(buf);
			if (capture == null || this.level.isClientSide())
				schema.afterInitialSyncUnits();
			else
				schema.afterRelayedSyncUnits(schema.syncUnitMask(), true);
			if (buf.isReadable())
				throw new DecoderException("Trailing machine sync unit data");
			// A mismatch is stored negated. With revision 5 stored as -5, a delta with base 5
			// fails the base check in applyUnitSync, while a full frame with revision 6 is still
			// taken.
			this.hbm$syncClientUnitRevision = schema.initialMatchesSyncUnits() ? revision : -revision;
		} finally {
			buf.release();
		}
		if (this.level != null && this.level.isClientSide())
			ClientSyncRecovery.received(this.getBlockPos(), (Object)this instanceof BlobSynced ? 3 : 1);
	}

	// Returns whether the input carried recorded sync state; only a replay
	// server reads it, everything else takes the normal load path.
	private boolean hbm$syncRecorded(ValueInput input) {
		// Only a replay server reads recorded data; every other level returns false here.
		if (!(this.getLevel() instanceof ServerLevel world && world.getServer() instanceof WireReplayServer server))
			return false;
		Optional<ByteBuffer> unitData = input.read("hbmSyncFrame", Codec.BYTE_BUFFER);
		Optional<ByteBuffer> blobData = input.read("hbmSyncBlob", Codec.BYTE_BUFFER);
		if (unitData.isEmpty() && blobData.isEmpty())
			return false;
		if (unitData.isPresent()) {
			if (!(this instanceof SyncUnitSchema schema))
				throw new DecoderException("Recorded unit state without a schema");
			if (this.hbm$syncUnitState == null)
				this.hbm$syncUnitState = new SyncUnitState(schema);
			// A state with no snapshot yet first publishes all units, so the recorded frame has a
			// base to apply to.
			if (this.hbm$syncUnitState.snapshot() == null)
				this.hbm$syncUnitState.publish(schema.syncUnitMask());
			ByteBuf buf = Unpooled.wrappedBuffer(unitData.get());
			try {
				// The frame's first byte says whether it is full or holds only changed units.
				boolean full = buf.readBoolean();
				long changed = SyncUnitFrame.readUnits(
					schema,
					buf,
					full,
					this.hbm$syncUnitState,
					SyncWire.nextRevision()
				);
				if (buf.isReadable())
					throw new DecoderException("Trailing machine sync unit data");
				// resend once the replay has caught up when the relayed units ask for it
				if (schema.afterRelayedSyncUnits(changed, false) && server.skipsViewerTicks())
					server.resendWhenCaughtUp(this);
			} finally {
				buf.release();
			}
		}
		if (blobData.isPresent()) {
			if (!((Object)this instanceof BlobSynced source))
				throw new DecoderException("Recorded blob without a carrier");
			ByteBuf buf = Unpooled.wrappedBuffer(blobData.get());
			try {
				source.syncBlob().ingest(buf);
			} finally {
				buf.release();
			}
			source.flushSyncBlob();
		}
		return true;
	}

	@Override
	public void loadWithComponents(ValueInput input) {
		// Recorded input replaces the whole normal load, including hbm$syncLoad.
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

	public final boolean applyUnitSync(long revision, long base, ByteBuf body) {
		if (!(this instanceof SyncUnitSchema schema))
			return false;
		// A revision no newer than the stored one, compared by absolute value, is ignored but
		// reported as handled. With 7 stored, revision 7 is skipped.
		if (revision <= Math.abs(this.hbm$syncClientUnitRevision))
			return true;
		// A delta needs its base to equal the stored revision: with 7 stored, revision 9 on base 7
		// applies, and revision 9 on base 8 returns false.
		if (base != 0L && base != this.hbm$syncClientUnitRevision)
			return false;
		SyncUnitState capture = this.hbm$syncCapture(schema);
		if (capture == null) {
			// Base 0 marks a full frame, read as initial state.
			if (base == 0L)
				SyncUnitFrame.readInitial(schema, body);
			else
				SyncUnitFrame.read(schema, body);
		} else if (base == 0L) {
			SyncUnitFrame.readUnits(schema, body, true, capture, revision);
			schema.afterInitialSyncUnits();
		} else {
			schema.afterSyncUnits(SyncUnitFrame.readUnits(schema, body, false, capture, revision));
		}
		if (body.isReadable())
			throw new DecoderException("Trailing machine sync unit data");
		this.hbm$syncClientUnitRevision = revision;
		return true;
	}

	public final void syncTo(ServerPlayer player) {
		if (!(this instanceof SyncUnitSchema schema))
			return;
		// When layout bit 2 is set and the initial state matches the units, the vanilla data
		// packet is sent inside the begin/endInitial pair instead of a unit frame.
		if ((SyncWire.initialLayout(this.getClass()) & 2) != 0
			&& schema.initialMatchesSyncUnits()) {
			ChunkTrackerIndex.beginInitial(player);
			try {
				player.connection.send(ClientboundBlockEntityDataPacket.create(this));
			} finally {
				ChunkTrackerIndex.endInitial();
			}
			return;
		}
		SyncUnitState.Snapshot snapshot = this.hbm$syncUnitSnapshot(schema);
		int id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(this.getType());
		// The frame base and unit selection come from the snapshot, starting from base 0.
		long base = snapshot.base(0L);
		long units = snapshot.selectedUnits(base);
		PacketWire.sendTo(
			snapshot.retainFrame(this.getBlockPos().asLong(), id, base, units),
			player
		);
		ChunkTrackerIndex.snapshotSent(player, this, snapshot.revision());
		// A blob carrier also sends its full blob to this player.
		if ((Object)this instanceof BlobSynced source)
			source.syncBlob().sendFull(player);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
		if (!(this instanceof SyncUnitSchema schema)) {
			return super.getUpdateTag(provider);
		}
		// A client under replay compatibility rebuilds the tag from what it received.
		if (SyncWire.replayCompat() && this.getLevel() != null && this.getLevel().isClientSide())
			return this.hbm$syncReceivedTag(provider, schema);
		return this.hbm$syncUnitUpdateTag(provider, schema);
	}

	// Client-side update tag rebuilt from the last received snapshot.
	private CompoundTag hbm$syncReceivedTag(HolderLookup.Provider provider, SyncUnitSchema schema) {
		CompoundTag tag = super.getUpdateTag(provider);
		SyncUnitState state = this.hbm$syncUnitState;
		SyncUnitState.Snapshot snapshot = state == null ? null : state.snapshot();
		// Without a received snapshot, the plain vanilla tag is returned.
		if (snapshot == null)
			return tag;
		ByteBuf buf = SyncWire.SCRATCH.get();
		buf.clear();
		// Same layout that hbm$syncLoad reads: revision, body, extras.
		VarLong.write(buf, snapshot.revision());
		snapshot.writeBody(schema.syncUnitMask(), buf);
		schema.writeInitialExtras(buf);
		// The bytes are copied out because the shared scratch buffer is cleared and rewritten on
		// each use.
		byte[] data = new byte[buf.readableBytes()];
		buf.getBytes(buf.readerIndex(), data);
		tag.putByteArray("hbmSync", data);
		return tag;
	}

	private CompoundTag hbm$syncUnitUpdateTag(HolderLookup.Provider provider, SyncUnitSchema schema) {
		this.hbm$syncBind();
		SyncUnitState.Snapshot snapshot = this.hbm$syncUnitSnapshot(schema);
		int layout = SyncWire.initialLayout(this.getClass());
		boolean useViewer = (layout & 1) != 0 || this.hbm$syncRelays();
		// The cached tag is reused only for the current version, and then either for a viewer
		// layout without bit 2, or when bit 2 is clear and nothing is relayed.
		if (this.hbm$syncInitial != null
			&& this.hbm$syncInitialVersion == this.hbm$syncVersion
			&& (useViewer && (layout & 2) == 0
				|| (this.hbm$syncDirty & 2) == 0 && !this.hbm$syncRelays())) {
			this.hbm$syncDirty &= ~2;
			ChunkTrackerIndex.initialSnapshot(this, snapshot, schema.initialMatchesSyncUnits());
			return this.hbm$syncInitial;
		}
		ByteBuf buf = SyncWire.SCRATCH.get();
		buf.clear();
		VarLong.write(buf, snapshot.revision());
		// A viewer layout writes the snapshot body; the other layout writes the schema's initial
		// form.
		if (useViewer)
			snapshot.writeBody(schema.syncUnitMask(), buf);
		else
			SyncUnitFrame.writeInitial(schema, buf);
		schema.writeInitialExtras(buf);
		byte[] data = new byte[buf.readableBytes()];
		buf.getBytes(buf.readerIndex(), data);
		CompoundTag tag = super.getUpdateTag(provider);
		tag.putByteArray("hbmSync", data);
		this.hbm$syncDirty &= ~2;
		// Records which version the cached tag belongs to, so the next call can reuse it.
		this.hbm$syncInitialVersion = this.hbm$syncVersion;
		ChunkTrackerIndex.initialSnapshot(this, snapshot, schema.initialMatchesSyncUnits());
		this.hbm$syncInitial = tag;
		return tag;
	}

	public Packet<ClientGamePacketListener> getUpdatePacket() {
		if (this instanceof SyncUnitSchema)
			this.syncToTracking();
		return null;
	}

	private void com$hbm$blockentity$Synced$setRemoved() {
		this.hbm$syncRemove();
	}

	@Override
	public void clearRemoved() {
		super.clearRemoved();
		// A re-added entity is watched again, so ticks may send snapshots.
		this.syncWatching(true);
	}

}
