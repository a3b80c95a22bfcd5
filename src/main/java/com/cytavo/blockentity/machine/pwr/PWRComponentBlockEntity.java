/*
 * Keeps the shared state of a PWR shell part: a main payload, extra retained payloads, the owner
 * position, an assembly status and the last topology. The package-private retain, clearPayloads
 * and publish change that state. Each real change marks the chunk unsaved, flags sync unit 0 and
 * rebuilds a rescue fluid port. Every fluid provider, receiver and tank method goes through that
 * port, which exposes tanks only while the part is not FORMED. The server tick rediagnoses through
 * PWRAssembly when geometry is dirty and ticks the payload only when FORMED. The rest sends the
 * whole owner state as one sync unit, using dirty bits, snapshot versions, cached update tags and
 * client revision checks.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.api.fluidmk2.PlainFluidProvider;
import com.hbm.api.fluidmk2.PlainFluidReceiver;
import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blockentity.GraphResident;
import com.hbm.blockentity.Synced;
import com.hbm.blocks.network.FluidPipeBlock;
import com.hbm.client.ClientSyncRecovery;
import com.hbm.inventory.fluid.tank.FluidTankAccess;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.packet.BlobSynced;
import com.hbm.packet.SyncBindings;
import com.hbm.packet.SyncSource;
import com.hbm.packet.SyncUnitFrame;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.platform.Caps;
import com.hbm.util.ChunkUtil;
import com.cytavo.capability.OwnedFluidHost;
import com.cytavo.capability.OwnedFluidPort;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.VarLong;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** Common block-entity state for every PWR shell block. */
public abstract class PWRComponentBlockEntity extends BlockEntity
		implements BlockEntityTicks,
		Synced,
		SyncUnitSchema,
		PWRGeometryListener,
		PlainFluidProvider,PlainFluidReceiver,FluidTankAccess,GraphResident,OwnedFluidHost {
	/** Assembly state of this part. */
	public enum Status { UNFORMED, FORMED, UNREADABLE, INCOMPATIBLE, CAPACITY, NO_OWNER }
	/**
	 * Controller position this part points at; gathered() also requires the owner to hold this
	 * same value in its own ownerPosition.
	 */
	@Nullable BlockPos ownerPosition;
	/**
	 * Main payload, listed first by payloads(); tickOwner ticks it only while FORMED and a
	 * topology is held.
	 */
	@Nullable PWRStorage storage;
	/**
	 * Last topology handed to publish, passed to storage.tick on each formed tick.
	 */
	PWRTopology.@Nullable Result topology;
	/**
	 * Extra payloads kept when storage is already occupied; a FORMED publish retires and clears
	 * them.
	 */
	private final List<PWRStorage> preserved = new ArrayList<>();
	/**
	 * Rebuilt by rescueChanged whenever the payload set changes; starts as the empty port.
	 */
	private OwnedFluidPort rescuePort = OwnedFluidPort.none();
	/**
	 * Not saved: loadAdditional resets it to UNFORMED, so only a fresh diagnosis can restore
	 * FORMED.
	 */
	private Status status = Status.UNFORMED;
	/**
	 * Starts true so the first server tick runs a diagnosis; publish is what clears it.
	 */
	private boolean geometryDirty = true;
	// === HbmSync runtime state ===
	private int hbm$syncDirty = 3;
	/**
	 * hbm$syncVersion goes up once per new snapshot; hbm$syncSentVersion records the last version
	 * handed to a send path, so when they are equal nothing new is waiting.
	 */
	private int hbm$syncVersion, hbm$syncSentVersion;
	/**
	 * hbm$syncWatched turns false when no player tracks the position, which short-circuits both
	 * networkPackNT paths; hbm$syncedOnce marks a BeSyncTable entry that must later be evicted.
	 */
	private boolean hbm$syncBound, hbm$syncWatched = true, hbm$syncedOnce;
	/**
	 * Cached update tag, reused while hbm$syncInitialVersion still equals hbm$syncVersion.
	 */
	private net.minecraft.nbt.CompoundTag hbm$syncInitial;
	private int hbm$syncInitialVersion;

	/** Units changed since the last publication. */
	private long hbm$syncUnits;

	/** Last applied client unit revision; negative when the initial tag did not match the units. */
	private long hbm$syncClientUnitRevision;
	/**
	 * Created lazily, either on the first snapshot or by a client or replay capture.
	 */
	private com.hbm.packet.SyncUnitState hbm$syncUnitState;
	/**
	 * Compared by identity with each new snapshot to tell whether a publication actually produced
	 * a new one.
	 */
	private com.hbm.packet.SyncUnitState.Snapshot hbm$syncPublishedUnits;

	protected PWRComponentBlockEntity(BlockEntityType<?> type,BlockPos position,BlockState state) {
		super(type,position,state);
	}
	/** Return the full storage only on the assembled machine's requester. */
	public @Nullable PWRStorage ownStorage() { return storage; }
	/** Return the controller currently addressed by this part, when one exists. */
	public @Nullable BlockPos ownerPosition() { return ownerPosition; }
	public Status status() { return status; }
	/** Return a localized diagnostic rather than exposing an internal enum name. */
	public Component statusText() {
		// gathered() returns a payload only for a formed part whose owner agrees, so a spent
		// failure on the committed machine replaces the whole status text.
		PWRStorage payload = gathered();
		if (payload != null && payload.failureSpent()) return Component.translatable("cytavo.pwr.failure.spent");
		// Locale.ROOT keeps the key stable in every locale; for example NO_OWNER gives
		// "cytavo.pwr.status.no_owner".
		MutableComponent message = Component.translatable("cytavo.pwr.status."+status.name().toLowerCase(Locale.ROOT));
		// A rejected candidate is not the committed machine; keep the retained failure history visible separately.
		if (payload == null && payloads().stream().anyMatch(PWRStorage::failureSpent)) message.append(" ").append(Component.translatable("cytavo.pwr.failure.spent"));
		return message;
	}
	/**
	 * Order matters: storage first, then preserved in insertion order. rescueChanged uses this
	 * order to assign tank indices. The returned copy is immutable.
	 */
	public List<PWRStorage> payloads() {
		ArrayList<PWRStorage> all = new ArrayList<>();
		if (storage != null) all.add(storage);
		all.addAll(preserved);
		return List.copyOf(all);
	}
	/**
	 * storage is matched by identity, while preserved.contains compares with equals.
	 */
	public boolean ownsStorage(PWRStorage payload) { return storage == payload || preserved.contains(payload); }
	/** Observe emergency-access retention; a formed machine has no machine-owned payload here. */
	public boolean rescueAvailable() {
		// Example: an UNFORMED part holding one preserved payload returns true; once published as
		// FORMED, it returns false even though storage is set.
		return status!=Status.FORMED&&(storage!=null||!preserved.isEmpty());
	}
	/** Return maintenance access only while retained payload exists outside a formed machine. */
	public OwnedFluidPort rescue() {
		return rescueAvailable()?rescuePort:OwnedFluidPort.none();
	}
	/** Return the tank-indexed access used by common fluid transfer services. */
	public OwnedFluidPort port() {
		// Because port() is rescue(), every fluid method below reaches real tanks only while
		// rescueAvailable() holds and otherwise gets OwnedFluidPort.none().
		return rescue();
	}
	@Override
	public OwnedFluidPort ownedFluidAccess(BlockPos cell,@Nullable Direction side) {
		// The cell and side are ignored; every face gets the same port.
		return port();
	}
	/** Visit every retained coolant tank without exposing the backing collection. */
	public void forEachTank(java.util.function.Consumer<FluidTankNTM> visitor) {
		// Unlike port(), this visits tanks whatever the status, including on a formed machine.
		if (storage!=null)for (FluidTankNTM tank:storage.coolant.tanks)visitor.accept(tank);
		for (PWRStorage payload:preserved)for (FluidTankNTM tank:payload.coolant.tanks)visitor.accept(tank);
	}
	/**
	 * Each fluid-handler override below only forwards to port(), so index and pressure rules are
	 * those of the current OwnedFluidPort.
	 */
	@Override
	public int tankCount() { return port().tankCount(); }
	@Override
	public FluidTankNTM tank(int index) { return port().tank(index); }
	@Override
	public boolean canReceiveFluid(Fluid fluid) { return port().canReceiveFluid(fluid); }
	@Override
	public boolean canProvideFluid(Fluid fluid) { return port().canProvideFluid(fluid); }
	@Override
	public long getDemand(Fluid fluid,int pressure) { return port().getDemand(fluid,pressure); }
	@Override
	public long transferFluid(Fluid fluid,int pressure,long amount) { return port().transferFluid(fluid,pressure,amount); }
	@Override
	public long getFluidAvailable(Fluid fluid,int pressure) { return port().getFluidAvailable(fluid,pressure); }
	@Override
	public void useUpFluid(Fluid fluid,int pressure,long amount) { port().useUpFluid(fluid,pressure,amount); }
	@Override
	public int receivingPressureMask(Fluid fluid) { return port().receivingPressureMask(fluid); }
	@Override
	public int providingPressureMask(Fluid fluid) { return port().providingPressureMask(fluid); }
	/** Mark every retained payload changed after an edit outside assembly publication. */
	public void payloadChanged() {
		// Also runs as the rescue port's change callback. Mask -1 sets every dirty bit, and 1L
		// flags unit 0. The geometry index is told only when the part is not FORMED.
		markChanged();
		syncUnitsChanged(-1,1L);
		if (status!=Status.FORMED&&level instanceof ServerLevel server) {
			PWRGeometryIndex index = server.cytavo$pwrGeometryIfPresent();
			if (index!=null)index.payloadChanged(worldPosition);
		}
	}
	/** Force read-only geometry observation to retain the changed payload set. */
	@Override
	public void pwrPayloadChanged() { geometryDirty = true; }
	/** Rebuild rescue tank order after retained payloads or their fluid contents change. */
	private void rescueChanged() {
		// Each payload gives exactly 8 slots. For example, two payloads give a 16-tank array with
		// the second payload's tanks at indices 8 to 15. arraycopy throws if a coolant.tanks array
		// holds fewer than 8 tanks.
		List<PWRStorage> payloads = payloads();
		FluidTankNTM[] tanks = new FluidTankNTM[payloads.size()*8];
		for (int i = 0; i<payloads.size(); i++)System.arraycopy(payloads.get(i).coolant.tanks,0,tanks,i*8,8);
		// The old port is retired before it is replaced, but only when it reports a storage owner.
		if (rescuePort.storageOwner()!=null)rescuePort.retire();
		// The empty array goes in the second index argument and every index 0..n-1 in the third;
		// payloadChanged is called back after edits through the port.
		rescuePort = OwnedFluidPort.owned(this,tanks,new int[0],IntStream.range(0,tanks.length).toArray(),this::payloadChanged);
		if (level instanceof ServerLevel) {
			// Only the server refreshes capabilities and pipe connections, since the set of
			// exposed tanks has just changed.
			Caps.invalidateCaps(level,worldPosition);
			FluidPipeBlock.scheduleConnections(this);
		}
		portsChanged();
	}
	/** Hook called after the live port set of this part changes. */
	protected void portsChanged() {
	}
	/** Keep a payload on this part and mark it unformed. */
	void retain(PWRStorage payload) {
		// The first payload becomes storage; any later one goes to preserved, so nothing is
		// overwritten.
		if (storage==null)storage = payload; else preserved.add(payload);
		// Retaining always unforms the part: every held payload is marked not formed and
		// geometryDirty forces a new diagnosis.
		payload.activate();
		geometryDirty = true;
		status = Status.UNFORMED;
		for (PWRStorage held:payloads()) held.formed(false);
		markChanged();
		syncUnitsChanged(-1,1L);
		rescueChanged();
	}
	/** Retire and drop every payload held by this part. */
	void clearPayloads() {
		// Returning early avoids marking the chunk and rebuilding the port when nothing is held.
		if (storage==null&&preserved.isEmpty())return;
		// Payloads are retired before the references are dropped.
		for (PWRStorage payload:payloads())payload.retire();
		storage = null;
		preserved.clear();
		markChanged();
		syncUnitsChanged(-1,1L);
		rescueChanged();
	}
	/** Read another component without forcing an unloaded chunk open. */
	static @Nullable PWRComponentBlockEntity loaded(ServerLevel level,BlockPos position) {
		// Returns null for an unloaded chunk, a chunk below FULL status, or a chunk the geometry
		// index reports as unreadable. When no index exists, the readable check is skipped.
		LevelChunk chunk = ChunkUtil.chunkIfLoaded(level,position);
		PWRGeometryIndex index = level.cytavo$pwrGeometryIfPresent();
		if (chunk==null||!chunk.getFullStatus().isOrAfter(FullChunkStatus.FULL)||index!=null&&!index.readable(chunk.getPos())) return null;
		BlockEntity entity = chunk.getBlockEntity(position);
		return entity instanceof PWRComponentBlockEntity part?part:null;
	}
	/** Return the owner's payload only while this part and the owner agree on the formed owner. */
	public @Nullable PWRStorage gathered() {
		// Both sides must agree: this part is FORMED with an owner, the owner is loaded and
		// FORMED, and the owner's ownerPosition equals this one. The owner's storage may still be
		// null.
		if (status!=Status.FORMED||ownerPosition==null) return null;
		// The server uses loaded() so no chunk is forced open; the client uses ChunkUtil's
		// loaded-only lookup.
		PWRComponentBlockEntity owner = level instanceof ServerLevel server?loaded(server,ownerPosition):ChunkUtil.blockEntityIfLoaded(level,ownerPosition) instanceof PWRComponentBlockEntity part?part:null;
		return owner!=null&&owner.status==Status.FORMED&&ownerPosition.equals(owner.ownerPosition)?owner.storage:null;
	}
	/** Store one assembly common owner/status result in this part. */
	void publish(@Nullable BlockPos owner,@Nullable PWRStorage payload,Status status,PWRTopology.Result topology) {
		// Computed before any field changes. A FORMED publish with preserved payloads counts as a
		// change because those payloads are about to be retired.
		boolean changed = !Objects.equals(ownerPosition,owner)||storage!=payload||this.status!=status||status==Status.FORMED&&!preserved.isEmpty();
		// Publication is the commit point for a mutation; a formed shell cannot retain payload.
		if (storage!=null&&storage!=payload)storage.retire();
		if (status==Status.FORMED) {
			// The incoming payload is skipped because it may itself come from preserved.
			for (PWRStorage retained:preserved)if (retained!=payload)retained.retire();
			preserved.clear();
		}
		// When payload is null, the preserved payloads that stay (only possible when not FORMED)
		// are marked not formed.
		if (payload!=null)payload.formed(status==Status.FORMED); else for (PWRStorage retained:preserved)retained.formed(false);
		ownerPosition = owner;
		storage = payload;
		this.status = status;
		this.topology = topology;
		// Publication is the result of a diagnosis, so geometry counts as clean until the next
		// change.
		geometryDirty = false;
		// Saving, syncing and rebuilding the port happen only on a real change; diagnosed runs on
		// every publish.
		if (changed) {
			markChanged();
			syncUnitsChanged(-1,1L);
			rescueChanged();
		}
		diagnosed(topology);
	}
	/** Let the concrete front face refresh its direct status and observable geometry. */
	protected void diagnosed(PWRTopology.Result topology) {}
	/** Force the requesting controller to reexamine its exact BlockPos geometry. */
	public void geometryChanged() { geometryDirty = true; }
	/** Run the assembly diagnosis for this part on the server. */
	public void diagnoseNow() {
		// Does nothing on the client.
		if (level instanceof ServerLevel) PWRAssembly.diagnose(this);
	}
	/** Let the requesting front tick own its complete PWR. */
	protected final void tickOwner() {
		// While a PWRFuelTransfer transaction is open, neither diagnosis nor the storage tick
		// runs.
		if (PWRFuelTransfer.transactionOpen()) return;
		if (geometryDirty) diagnoseNow();
		if (status==Status.FORMED&&storage!=null&&topology!=null) storage.tick(this,topology);
	}
	@Override
	public void tickServer() {
		// Sync runs after the tick, so changes made during the tick go out in the same server
		// tick.
		tickOwner();
		networkPackNTTracking();
	}
	@Override
	public void loaded() {
		// Always rediagnoses on load, since status was reset to UNFORMED.
		geometryDirty = true;
		diagnoseNow();
	}
	@Override
	public void removed() {
		if (level instanceof ServerLevel server) {
			PWRGeometryIndex index = server.cytavo$pwrGeometryIfPresent();
			// Drops this part from the geometry index, if one exists, so it receives no more
			// callbacks.
			if (index!=null)index.forget(this);
		}
	}
	@Override
	public void pwrGeometryChanged(BlockPos source,int roles) {
		// Only the ASSEMBLY role bit triggers a rediagnosis; notices carrying only other role bits
		// are ignored.
		if ((roles&PWRGeometryIndex.Role.ASSEMBLY.bit())!=0) {
			geometryChanged();
			diagnoseNow();
		}
	}
	@Override
	public void pwrResidencyChanged(ChunkPos chunk,int roles) {
		if ((roles&PWRGeometryIndex.Role.ASSEMBLY.bit())!=0) {
			geometryChanged();
			diagnoseNow();
		}
	}
	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		// Status, topology and geometry are not saved; they are rebuilt by the diagnosis after
		// loading. The preserved list is written even when empty.
		if (ownerPosition!=null)output.putLong("pwr_owner",ownerPosition.asLong());
		if (storage!=null)storage.save(output.child("pwr_storage"));
		ValueOutput.ValueOutputList retained = output.childrenList("pwr_preserved");
		for (PWRStorage payload:preserved)payload.save(retained.addChild());
	}
	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// A missing key leaves ownerPosition and storage null. New PWRStorage objects replace any
		// held ones instead of being reloaded in place.
		ownerPosition = input.getLong("pwr_owner").map(BlockPos::of).orElse(null);
		storage = input.child("pwr_storage").map(storageInput -> {
			PWRStorage restored = new PWRStorage(this);
			restored.load(storageInput);
			return restored;
		}).orElse(null);
		preserved.clear();
		for (ValueInput saved:input.childrenListOrEmpty("pwr_preserved")) {
			PWRStorage payload = new PWRStorage(this);
			payload.load(saved);
			preserved.add(payload);
		}
		// A loaded part is never treated as formed until geometryDirty leads to a new diagnosis.
		status = Status.UNFORMED;
		geometryDirty = true;
		rescueChanged();
	}
	// Retained fluid and status changes retain the whole owner unit.
	@Override
	public long syncUnitMask() { return 1L; }
	@Override
	public void writeSyncUnit(int unit,ByteBuf output) {
		// The wire order is: status ordinal byte, owner flag and packed long, storage flag and
		// compound tag, then an int count of preserved tags. readSyncUnit must read the fields in
		// exactly this order.
		if (unit!=0) throw new IllegalArgumentException("Unknown PWR owner sync unit "+unit);
		output.writeByte(status.ordinal());
		output.writeBoolean(ownerPosition!=null);
		if (ownerPosition!=null) output.writeLong(ownerPosition.asLong());
		output.writeBoolean(storage!=null);
		if (storage!=null) writePayload(output,storage);
		output.writeInt(preserved.size());
		for (PWRStorage payload:preserved) writePayload(output,payload);
	}
	@Override
	public void readSyncUnit(int unit,ByteBuf input) {
		if (unit!=0) throw new IllegalArgumentException("Unknown PWR owner sync unit "+unit);
		// An ordinal beyond the six Status values throws on array access.
		status = Status.values()[input.readUnsignedByte()];
		ownerPosition = input.readBoolean() ? BlockPos.of(input.readLong()) : null;
		if (input.readBoolean()) {
			net.minecraft.nbt.CompoundTag saved = ByteBufCodecs.COMPOUND_TAG.decode(input);
			// An existing storage object is reloaded in place, while preserved payloads are always
			// recreated.
			if (storage==null) storage = new PWRStorage(this);
			storage.load(TagValueInput.create(ProblemReporter.DISCARDING,level.registryAccess(),saved));
		} else storage = null;
		preserved.clear();
		int count = input.readInt();
		// A negative count is rejected before the loop; a zero count leaves preserved empty.
		if (count<0) throw new IllegalArgumentException("Negative PWR retained payload count");
		for (int index = 0; index<count; index++) {
			PWRStorage payload = new PWRStorage(this);
			payload.load(TagValueInput.create(ProblemReporter.DISCARDING,level.registryAccess(),ByteBufCodecs.COMPOUND_TAG.decode(input)));
			preserved.add(payload);
		}
		// The rescue port is rebuilt on the client as well so the port matches the received
		// payloads.
		rescueChanged();
	}
	private void writePayload(ByteBuf output,PWRStorage payload) {
		// Each payload goes through a registry-aware TagValueOutput and is written as one compound
		// tag, matching the decode path in readSyncUnit.
		TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,level.registryAccess());
		payload.save(saved);
		ByteBufCodecs.COMPOUND_TAG.encode(output,saved.buildResult());
	}
	@Override
	public void preRemoveSideEffects(BlockPos position,BlockState state) {
		// Assembly retirement runs on the server before the base removal side effects.
		if (level instanceof ServerLevel) PWRAssembly.retire(this);
		super.preRemoveSideEffects(position,state);
	}
	// === HbmSync runtime implementation ===
	public final boolean syncBound() { return hbm$syncBound; }
	@Override
	public final void syncChanged(int mask) {
		// When bit 1 is set, every unit in the schema is marked. syncUnitsChanged marks only the
		// given units: for example, (-1,1L) sets all dirty bits and unit 0.
		hbm$syncDirty |= mask;
		if ((mask&1)!=0&&this instanceof SyncUnitSchema schema) hbm$syncUnits|=schema.syncUnitMask();
	}
	@Override
	public final void syncUnitsChanged(int mask,long units) {
		if ((mask&1)!=0&&this instanceof SyncUnitSchema schema) hbm$syncUnits|=units&schema.syncUnitMask();
		hbm$syncDirty |= mask;
	}
	/**
	 * Sets bits 1, 2 and 4.
	 */
	public final void markSyncEvent() { hbm$syncDirty |= 7; }
	public final void bindSync(SyncSource owner,int mask) { throw new IllegalStateException("A block entity cannot be another snapshot's child"); }
	public final void unbindSync(SyncSource owner) { throw new IllegalStateException("A block entity cannot be another snapshot's child"); }
	/**
	 * Field binding happens at most once until releaseSync unbinds it.
	 */
	private void hbm$syncBind() { if (hbm$syncBound) return; SyncBindings.bindFields(this); hbm$syncBound = true; }
	@Override
	public void networkPackNT(int range) {
		// Skips when nobody watches, or when no units are dirty and the current version was
		// already sent.
		if (!hbm$syncWatched || (hbm$syncDirty & 1) == 0 && hbm$syncSentVersion == hbm$syncVersion) return;
		Level level = getLevel();
		if (level == null || level.isClientSide()) return;
		ServerLevel server = (ServerLevel)level;
		com.hbm.packet.SyncUnitState.Snapshot publication = hbm$syncGated(server);
		if (publication == null) return;
		hbm$syncedOnce = true;
		// Refreshes the BeSyncTable entry for the given range, passing this entity as the audience
		// when it implements SyncAudience.
		com.hbm.packet.BeSyncTable.refresh(publication,this,server,getBlockPos(),BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType()),range,(Object)this instanceof com.hbm.packet.SyncAudience audience?audience:null);
	}
	@Override
	public void networkPackNTTracking() {
		if (!hbm$syncWatched || (hbm$syncDirty&1)==0&&hbm$syncSentVersion==hbm$syncVersion) return;
		Level level = getLevel();
		if (level==null||level.isClientSide()) return;
		ServerLevel server = (ServerLevel)level;
		com.hbm.packet.SyncUnitState.Snapshot publication = hbm$syncGated(server);
		if (publication!=null)com.hbm.packet.PacketWire.sendSyncTracking(publication,server,getBlockPos(),BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType()));
	}
	@Override
	public final void syncToTracking() {
		Level level = getLevel();
		if (level==null||level.isClientSide()) return;
		ServerLevel server = (ServerLevel)level;
		// Publish even a clean view.
		com.hbm.packet.SyncUnitState.Snapshot publication = hbm$syncGated(server,true);
		if (publication!=null)com.hbm.packet.PacketWire.sendSyncTracking(publication,server,getBlockPos(),BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType()));
	}
	@Override
	public void markChanged() { ChunkUtil.markUnsaved(this); }
	private com.hbm.packet.SyncUnitState.Snapshot hbm$syncUnitSnapshot(SyncUnitSchema schema) {
		hbm$syncBind();
		if (!hbm$syncRelays()) {
			// With no unit dirty and a snapshot already made, the cached snapshot is reused
			// without a version bump. Relaying skips publication, since the captured state is
			// already the source.
			if ((hbm$syncDirty & 1) == 0 && hbm$syncPublishedUnits != null) return hbm$syncPublishedUnits;
			if (hbm$syncUnitState == null) hbm$syncUnitState = new com.hbm.packet.SyncUnitState(schema);
			hbm$syncUnitState.publish(hbm$syncUnits, (hbm$syncDirty & 4) != 0);
		}
		hbm$syncUnits = 0L;
		// Clears bits 1 and 4 but keeps bit 2, so the cached update tag stays stale until
		// getUpdateTag rebuilds it.
		hbm$syncDirty &= ~5;
		var current = hbm$syncUnitState.snapshot();
		// An identical snapshot object means nothing new, so the version is not bumped.
		if (hbm$syncPublishedUnits == current) return current;
		// The first snapshot registers this entity with SyncWire; releaseSync releases it.
		if (hbm$syncPublishedUnits == null) com.hbm.packet.SyncWire.retain(this);
		hbm$syncPublishedUnits = current;
		hbm$syncVersion++;
		return current;
	}
	private com.hbm.packet.SyncUnitState hbm$syncCapture(SyncUnitSchema schema) {
		// Capture only in replay-compatible mode, on the client or a replay server.
		if (!com.hbm.packet.SyncWire.replayCompat()) return null;
		Level level = getLevel();
		// Capture happens only in replay-compatible mode, and then only on the client or on a
		// WireReplayServer.
		if (level == null || !(level.isClientSide() || level.getServer() instanceof com.hbm.packet.WireReplayServer)) return null;
		if (hbm$syncUnitState == null) hbm$syncUnitState = new com.hbm.packet.SyncUnitState(schema);
		return hbm$syncUnitState;
	}
	/**
	 * Relaying means a server-side unit state was filled by capture rather than by local
	 * publication.
	 */
	private boolean hbm$syncRelays() { return com.hbm.packet.SyncWire.replayCompat() && hbm$syncUnitState != null && hbm$syncUnitState.captured() && !getLevel().isClientSide(); }
	private com.hbm.packet.SyncUnitState.Snapshot hbm$syncGated(ServerLevel server) { return hbm$syncGated(server,false); }
	private com.hbm.packet.SyncUnitState.Snapshot hbm$syncGated(ServerLevel server,boolean includePublished) {
		if ((Object)this instanceof SyncUnitSchema schema) {
			// Without tracking players nothing is published and the revision stays untouched.
			if (!com.hbm.packet.PacketWire.hasPlayersTracking(server,getBlockPos())) {
				syncWatching(false);
				if (hbm$syncedOnce) { hbm$syncedOnce = false; com.hbm.packet.BeSyncTable.evict(server,getBlockPos(),this); }
				return null;
			}
			com.hbm.packet.SyncUnitState.Snapshot publication = hbm$syncUnitSnapshot(schema);
			// Without includePublished, an already sent version returns null; otherwise the
			// version is recorded as sent.
			if (!includePublished && hbm$syncSentVersion == hbm$syncVersion) return null;
			hbm$syncSentVersion = hbm$syncVersion;
			return publication;
		}
		return null;
	}
	private void hbm$syncRemove() {
		releaseSync();
		syncWatching(false);
	}
	@Override
	public final void releaseSync() {
		// Every runtime sync field goes back to its start value (dirty 3, watched true, client
		// revision 0), and held resources are released.
		if ((Object)this instanceof BlobSynced source) source.syncBlob().release();
		hbm$syncClientUnitRevision = 0L;
		if (getLevel() instanceof ServerLevel server) com.hbm.packet.PacketWire.dropSyncPosition(server, getBlockPos(), this);
		if (getLevel() instanceof ServerLevel server) { hbm$syncedOnce = false; com.hbm.packet.BeSyncTable.evict(server,getBlockPos(),this); }
		if (hbm$syncPublishedUnits != null) {
			hbm$syncPublishedUnits = null;
			com.hbm.packet.SyncWire.release(this);
		}
		if (hbm$syncUnitState != null) hbm$syncUnitState.release();
		hbm$syncUnitState = null;
		hbm$syncUnits = 0L;
		hbm$syncInitial = null;
		hbm$syncDirty = 3;
		hbm$syncWatched = true;
		if (hbm$syncBound) { SyncBindings.unbindFields(this); hbm$syncBound = false; }
	}
	@Override
	public final void syncWatching(boolean watched) { hbm$syncWatched = watched; if ((Object)this instanceof BlobSynced source) source.syncBlob().watching(watched); }
	private void hbm$syncLoad(ValueInput input) {
		// A missing "hbmSync" key leaves the state untouched.
		Optional<java.nio.ByteBuffer> stored = input.read("hbmSync", Codec.BYTE_BUFFER);
		if (stored.isEmpty()) return;
		ByteBuf bytes = Unpooled.wrappedBuffer(stored.get());
		try {
			// Revision of the stored unit state.
			long revision = VarLong.read(bytes);
			SyncUnitSchema schema = (SyncUnitSchema)this;
			com.hbm.packet.SyncUnitState capture = hbm$syncCapture(schema);
			// With no capture, units are read straight into the fields. With a capture, they are
			// recorded under the stored revision on the client or a fresh revision on a replay
			// server.
			if (capture == null) com.hbm.packet.SyncUnitFrame.readUnits(schema,bytes,true);
			else com.hbm.packet.SyncUnitFrame.readUnits(schema,bytes,true,capture,level.isClientSide()?revision:com.hbm.packet.SyncWire.nextRevision());
			// Codec extras follow the units.
			schema.readInitialExtras(bytes);
			// A replay server runs the relayed hook for all units; everywhere else the initial
			// hook runs.
			if (capture!=null&&!level.isClientSide()) schema.afterRelayedSyncUnits(schema.syncUnitMask(),true); else schema.afterInitialSyncUnits();
			if (bytes.isReadable()) throw new io.netty.handler.codec.DecoderException("Trailing machine sync unit data");
			// A stored negative revision marks a mismatched tag. For example, revision 5 is stored
			// as -5: a later revision 5 is ignored as already applied, a delta with base 5 is
			// refused since the base differs from -5, and a newer full frame (base 0) is accepted.
			hbm$syncClientUnitRevision = schema.initialMatchesSyncUnits() ? revision : -revision;
		} finally { bytes.release(); }
		if (level != null && level.isClientSide()) {
			// Recovery is told 3 parts for a BlobSynced carrier and 1 otherwise.
			int parts = this instanceof BlobSynced ? 3 : 1;
			ClientSyncRecovery.received(getBlockPos(), parts);
		}
	}
	private boolean hbm$syncRecorded(ValueInput input) {
		// Only a WireReplayServer handles recorded frames. When neither the frame key nor the blob
		// key is present, it returns false and normal loading proceeds.
		if (!(getLevel() instanceof ServerLevel server) || !(server.getServer() instanceof com.hbm.packet.WireReplayServer replay)) return false;
		Optional<java.nio.ByteBuffer> frame = input.read("hbmSyncFrame", Codec.BYTE_BUFFER);
		Optional<java.nio.ByteBuffer> blob = input.read("hbmSyncBlob", Codec.BYTE_BUFFER);
		if (frame.isEmpty() && blob.isEmpty()) return false;
		if (frame.isPresent()) {
			if (!((Object)this instanceof SyncUnitSchema schema)) throw new io.netty.handler.codec.DecoderException("Recorded unit state without a schema");
			if (hbm$syncUnitState == null) hbm$syncUnitState = new com.hbm.packet.SyncUnitState(schema);
			// The unit state is seeded with a full publication so that recorded frames have a base
			// to apply to.
			if (hbm$syncUnitState.snapshot() == null) hbm$syncUnitState.publish(schema.syncUnitMask());
			ByteBuf bytes = Unpooled.wrappedBuffer(frame.get());
			try {
				// A leading boolean says whether the frame is full or a delta.
				boolean full = bytes.readBoolean();
				long units = SyncUnitFrame.readUnits(schema,bytes,full,hbm$syncUnitState,com.hbm.packet.SyncWire.nextRevision());
				if (bytes.isReadable()) throw new io.netty.handler.codec.DecoderException("Trailing machine sync unit data");
				// Resend once caught up when the replay skips viewer ticks.
				if (schema.afterRelayedSyncUnits(units,false) && replay.skipsViewerTicks()) replay.resendWhenCaughtUp(this);
			} finally { bytes.release(); }
		}
		if (blob.isPresent()) {
			if (!((Object)this instanceof BlobSynced source)) throw new io.netty.handler.codec.DecoderException("Recorded blob without a carrier");
			ByteBuf bytes = Unpooled.wrappedBuffer(blob.get());
			try { source.syncBlob().ingest(bytes); } finally { bytes.release(); }
			// Ingests the blob bytes, then flushes the blob.
			source.flushSyncBlob();
		}
		return true;
	}
	@Override
	public void loadWithComponents(ValueInput input) {
		// A recorded frame or blob replaces normal component loading completely.
		if (com.hbm.packet.SyncWire.replayCompat() && hbm$syncRecorded(input)) return;
		super.loadWithComponents(input);
		hbm$syncLoad(input);
	}
	@Override
	public void loadCustomOnly(ValueInput input) { super.loadCustomOnly(input); hbm$syncLoad(input); }
	@Override
	public final boolean applyUnitSync(long revision,long base,ByteBuf body) {
		if (!((Object)this instanceof SyncUnitSchema)) return false;
		// Revisions at or below the applied one count as done. A delta is accepted only when its
		// base equals the stored revision exactly, so a negative stored revision accepts only full
		// frames with base 0.
		if (revision <= Math.abs(hbm$syncClientUnitRevision)) return true;
		if (base != 0L && base != hbm$syncClientUnitRevision) return false;
		SyncUnitSchema schema = (SyncUnitSchema)this;
		com.hbm.packet.SyncUnitState capture = hbm$syncCapture(schema);
		// Base 0 means a full initial frame and anything else a delta; with a capture, the bodies
		// are recorded into the unit state under the packet revision.
		if (capture == null) if (base == 0L) com.hbm.packet.SyncUnitFrame.readInitial(schema,body); else com.hbm.packet.SyncUnitFrame.read(schema,body);
		else if (base == 0L) { com.hbm.packet.SyncUnitFrame.readUnits(schema,body,true,capture,revision); schema.afterInitialSyncUnits(); }
		else schema.afterSyncUnits(com.hbm.packet.SyncUnitFrame.readUnits(schema,body,false,capture,revision));
		if (body.isReadable()) throw new io.netty.handler.codec.DecoderException("Trailing machine sync unit data");
		hbm$syncClientUnitRevision = revision;
		return true;
	}
	@Override
	public final void syncTo(ServerPlayer player) {
		if (!((Object)this instanceof SyncUnitSchema schema)) return;
		// When layout bit 2 is set and the initial tag matches the units, the player gets a
		// vanilla block entity data packet instead. The try/finally always closes the initial
		// window.
		if ((com.hbm.packet.SyncWire.initialLayout(getClass()) & 2) != 0 && schema.initialMatchesSyncUnits()) {
			com.hbm.packet.ChunkTrackerIndex.beginInitial(player);
			try { player.connection.send(ClientboundBlockEntityDataPacket.create(this)); } finally { com.hbm.packet.ChunkTrackerIndex.endInitial(); }
			return;
		}
		com.hbm.packet.SyncUnitState.Snapshot publication = hbm$syncUnitSnapshot(schema);
		int type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType());
		// Starting from base 0, the snapshot picks the base and units to send. The frame is
		// retained for the send, and the revision sent to each player is recorded for later
		// deltas.
		long base = publication.base(0L);
		long units = publication.selectedUnits(base);
		com.hbm.packet.PacketWire.sendTo(publication.retainFrame(getBlockPos().asLong(),type,base,units),player);
		com.hbm.packet.ChunkTrackerIndex.snapshotSent(player,this,publication.revision());
		if (this instanceof BlobSynced source) source.syncBlob().sendFull(player);
	}
	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		if (!((Object)this instanceof SyncUnitSchema schema)) return super.getUpdateTag(registries);
		// On a replay-compatible client, the tag is rebuilt from the captured snapshot; without
		// one, the plain tag is returned.
		if (com.hbm.packet.SyncWire.replayCompat() && getLevel() != null && getLevel().isClientSide()) {
			var tag = super.getUpdateTag(registries);
			var received = hbm$syncUnitState == null ? null : hbm$syncUnitState.snapshot();
			if (received == null) return tag;
			ByteBuf scratch = com.hbm.packet.SyncWire.SCRATCH.get();
			scratch.clear();
			VarLong.write(scratch,received.revision());
			received.writeBody(schema.syncUnitMask(),scratch);
			schema.writeInitialExtras(scratch);
			byte[] bytes = new byte[scratch.readableBytes()];
			scratch.getBytes(scratch.readerIndex(),bytes);
			tag.putByteArray("hbmSync",bytes);
			return tag;
		}
		return hbm$syncUnitUpdateTag(registries,schema);
	}
	private CompoundTag hbm$syncUnitUpdateTag(HolderLookup.Provider registries,SyncUnitSchema schema) {
		hbm$syncBind();
		com.hbm.packet.SyncUnitState.Snapshot publication = hbm$syncUnitSnapshot(schema);
		int layout = com.hbm.packet.SyncWire.initialLayout(getClass());
		// Published layouts and relaying sources carry the published unit body instead of a fresh initial frame.
		boolean published = (layout & 1) != 0 || hbm$syncRelays();
		// The cached tag is reused only while the version is unchanged, and then only when the
		// layout is published without bit 2, or when bit 2 of the dirty flags is clear and nothing
		// is relayed.
		if (hbm$syncInitial != null && hbm$syncInitialVersion == hbm$syncVersion &&
			(published && (layout & 2) == 0 ||
				(hbm$syncDirty & 2) == 0 && !hbm$syncRelays())) {
			hbm$syncDirty &= ~2;
			// Every tag branch reports the initial snapshot.
			com.hbm.packet.ChunkTrackerIndex.initialSnapshot(this,publication,schema.initialMatchesSyncUnits());
			return hbm$syncInitial;
		}
		// The shared scratch buffer is cleared first, and its bytes are copied into a new array
		// because the buffer is reused.
		ByteBuf scratch = com.hbm.packet.SyncWire.SCRATCH.get();
		scratch.clear();
		// Embed the revision of the body written below.
		VarLong.write(scratch,publication.revision());
		if (published) publication.writeBody(schema.syncUnitMask(),scratch); else com.hbm.packet.SyncUnitFrame.writeInitial(schema,scratch);
		schema.writeInitialExtras(scratch);
		byte[] bytes = new byte[scratch.readableBytes()];
		scratch.getBytes(scratch.readerIndex(),bytes);
		CompoundTag tag = super.getUpdateTag(registries);
		tag.putByteArray("hbmSync",bytes);
		// Clearing bit 2 and recording the version makes the next call return this cached tag
		// until the version moves on.
		hbm$syncDirty &= ~2;
		hbm$syncInitialVersion = hbm$syncVersion;
		com.hbm.packet.ChunkTrackerIndex.initialSnapshot(this,publication,schema.initialMatchesSyncUnits());
		return hbm$syncInitial = tag;
	}
	@Override
	public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
		// Sync goes through the unit packets; no vanilla update packet is sent.
		if ((Object)this instanceof SyncUnitSchema) syncToTracking();
		return null;
	}
	@Override
	public void setRemoved() { super.setRemoved(); hbm$syncRemove(); }
	@Override
	public void clearRemoved() { super.clearRemoved(); syncWatching(true); }
}
