/*
 * Hosts a control panel model in the world. It keeps the model's encoded definition, its
 * configuration version, an optional skin block, and per-face redstone input and output levels.
 * Publishing binds the panel to the level's ControlEventSystem, subscribes it to every linked
 * position and sends each control an initialize event. Each server tick publishes if needed,
 * delivers queued redstone input snapshots, marks the client-state sync unit dirty and pushes unit
 * frames to tracking players. Every configuration change is validated and encoded before any field
 * is replaced, so a rejected change leaves the host as it was. Saved NBT, item data components and
 * network sync each restore the panel, and malformed saved or item data falls back to an empty
 * panel while recording the failure.
 */
package com.cytavo.blockentity.machine;

import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blockentity.PersistentDrop;
import com.hbm.blockentity.Synced;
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
import com.cytavo.control.Control;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.ControlProblem;
import com.cytavo.control.EditError;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.EndpointRefusalException;
import com.cytavo.control.PanelEditEnvelope;
import com.cytavo.control.PanelEditTransaction;
import com.cytavo.control.PanelEditValidation;
import com.cytavo.control.PanelGeometry;
import com.cytavo.control.PanelWireBudget;
import com.cytavo.control.RedstoneControl;
import com.cytavo.control.ValueType;
import com.cytavo.control.ValueWireCost;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueEnum;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.inventory.container.ControlPanelMenu;
import com.cytavo.items.CursedDataComponents;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.VarLong;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

public final class ControlPanelBlockEntity extends BlockEntity implements BlockEntityTicks, RedstoneControl, Synced, SyncUnitSchema, PersistentDrop, MenuProvider {
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Set by loadAdditional and readPersistent from the outcome of a recovered panel. It is
	 * cleared by the public replacePanel and by a successful readPersistent.
	 */
	private EditOutcome.@Nullable Failure lastLoadFailure;
	/**
	 * True after a load fell back to a recovered panel. The next publish marks the chunk unsaved,
	 * so the reset state is written out instead of the bad data being kept.
	 */
	private boolean persistRecoveredState;
	/**
	 * The keys saveAdditional writes. stripPersistent discards them when the same state travels in
	 * the item component.
	 */
	private static final String[] PERSISTENT_KEYS = {
		"panel", "skin", "weakOut", "strongOut", "configurationVersion"
	};
	/**
	 * Uses the same construction arguments as emptyPanel. It is volatile because it is swapped
	 * whole by installPanel, loadAdditional and readSyncUnit.
	 */
	private volatile ControlPanel panel = new ControlPanel(this, 0.25f, (float)Math.toRadians(20), 0f, 0f, 0.25f, 0f);
	/**
	 * The encoded definition produced by prepareDefinition. Unit 0 of the sync sends it.
	 */
	private CompoundTag configuration;
	/**
	 * Incremented by every server-side configuration change and sent in unit 0. readSyncUnit on
	 * the client overwrites it with the received value, and loads replace it with the saved one.
	 */
	private long configurationVersion;
	/**
	 * Incremented on the client side by loadAdditional and by afterSyncUnits whenever any unit
	 * arrives.
	 */
	private long clientRevision;
	public @Nullable Object instrumentScene;
	private @Nullable Block skin;
	private boolean published;
	/**
	 * The last captured per-face levels, indexed by Direction ordinal. The constructor fills them
	 * with 0xFF, which is -1 as a byte, so the first read of any face compares unequal. The
	 * getters clamp that -1 to 0.
	 */
	private final byte[] inputPower = new byte[6];
	private final byte[] inputWeak = new byte[6];
	private final byte[] inputStrong = new byte[6];
	/**
	 * Committed output levels that the block reports to neighbours. They only change in the
	 * outermost finishRedstoneOutputCollection.
	 */
	private final byte[] outputWeak = new byte[6];
	private final byte[] outputStrong = new byte[6];
	/**
	 * Staging copies that setOutput writes while a collection is open.
	 */
	private final byte[] pendingWeak = new byte[6];
	private final byte[] pendingStrong = new byte[6];
	/**
	 * The nesting count of open output collections. Only the transition from 0 to 1 seeds the
	 * staging arrays, and only the return to 0 commits them.
	 */
	private int collectionDepth;
	/**
	 * Snapshots that were captured but not yet delivered, in FIFO order. tickServer and initialize
	 * drain them through dispatchInputs.
	 */
	private final ArrayDeque<InputSnapshot> pendingInputs = new ArrayDeque<>();
	/**
	 * The snapshot being delivered. While it is set, the input getters report its levels instead
	 * of the stored baseline.
	 */
	private @Nullable InputSnapshot activeInput;
	/**
	 * Bumped by installPanel only when an editor replacement adds controls. Each snapshot records
	 * the generation current when it was read.
	 */
	private long inputGeneration;
	/**
	 * Maps each control id to the generation at which it joined the published panel. Older
	 * snapshots reach only controls whose birth is at or below the snapshot's generation.
	 */
	private Map<UUID, Long> inputBirths = new HashMap<>();
	/**
	 * Dirty bits. Bit 1 means units are pending, bit 2 means the cached update tag is stale, and
	 * bit 4 is passed to SyncUnitState.publish. The value starts at 3 and releaseSync resets it to
	 * 3.
	 */
	private int hbm$syncDirty = 3;
	/**
	 * hbm$syncVersion counts distinct published snapshots. hbm$syncSentVersion is the version last
	 * handed to a send, and the send paths skip work when the two match.
	 */
	private int hbm$syncVersion;
	private int hbm$syncSentVersion;
	private boolean hbm$syncBound;
	private boolean hbm$syncWatched = true;
	/**
	 * True once BeSyncTable holds an entry for this position, so eviction runs only when something
	 * was registered.
	 */
	private boolean hbm$syncedOnce;
	/**
	 * The cached update tag. It is reused while hbm$syncInitialVersion still equals
	 * hbm$syncVersion.
	 */
	private CompoundTag hbm$syncInitial;
	private int hbm$syncInitialVersion;
	/**
	 * Unit bits queued for the next publication. The mask is limited to syncUnitMask and cleared
	 * when a snapshot is taken.
	 */
	private long hbm$syncUnits;
	/**
	 * The last applied revision on the receiving side. It is stored negated after an initial tag,
	 * because initialMatchesSyncUnits returns false, so a delta frame cannot chain onto it.
	 */
	private long hbm$syncClientUnitRevision;
	private SyncUnitState hbm$syncUnitState;
	private SyncUnitState.Snapshot hbm$syncPublishedUnits;

	public ControlPanelBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.CONTROL_PANEL.get(), pos, state);
		// The definition is encoded up front, so unit 0 and prepared budgets have a valid
		// configuration even before the first publish.
		this.configuration = prepareConfiguration(panel, null);
		Arrays.fill(inputPower, (byte)0xFF);
		Arrays.fill(inputWeak, (byte)0xFF);
		Arrays.fill(inputStrong, (byte)0xFF);
	}

	/** Binds the panel to the world's event system and initializes its controls; does nothing when already published. */
	public void publish() {
		if (published) return;
		// All budget checks and encoding run before any state changes. A throw here leaves the
		// entity unpublished and retried on the next tick.
		panel.validateStateBudget();
		var prepared = prepareDefinition(panel,skin);
		preparePersistenceEnvelope(panel,skin);
		prepared.bind(panel);
		configuration = prepared.definition();
		published = true;
		// Publishing starts a fresh generation. Every current control gets birth 0, so all queued
		// snapshots reach every control.
		inputGeneration = 0L;
		inputBirths = new HashMap<>();
		for (Control control : panel.controls) inputBirths.put(control.id(),0L);
		// This marks the chunk unsaved once after a recovered load, so the replacement state is
		// saved over the rejected data.
		if (persistRecoveredState) {
			markChanged();
			persistRecoveredState = false;
		}
		panel.bindOwner(this);
		ControlEventSystem bus = ControlEventSystem.get(level);
		bus.addControllable(this);
		// Registers a subscription for each tagged link target of every control. Duplicate targets
		// are passed to subscribeTo once per occurrence.
		for (Control control : panel.controls) for (net.minecraft.core.BlockPos target : control.taggedLinks.values()) bus.subscribeTo(this,target);
		// This runs last, so initialize events see the owner binding and the event subscriptions
		// already in place.
		initialize();
	}

	/**
	 * Unregisters from the bus only when the panel was published. It always detaches the panel's
	 * owner and budget and drops queued inputs, so a later publish starts clean.
	 */
	public void retire() {
		boolean active = published;
		published = false;
		if (active) ControlEventSystem.get(level).removeControllable(this);
		panel.bindOwner(null);
		panel.detachStateBudget();
		pendingInputs.clear();
		inputBirths.clear();
		inputGeneration = 0L;
	}

	/**
	 * Clears any queued inputs, then opens a collection that zeroes the staged outputs, so outputs
	 * after initialization are only what the controls set. Forced capture marks all six faces, and
	 * dispatchInputs nests inside this collection, so outputs commit once.
	 */
	private void initialize() {
		pendingInputs.clear();
		beginCollection(true);
		try {
			for (Control control : panel.controls) panel.receiveDirectEvent(control, ControlEvent.newEvent("initialize"));
			captureRedstoneInputs(true);
			dispatchInputs();
		} finally {
			finishRedstoneOutputCollection();
		}
	}

	/**
	 * publish returns at once when already published. Unit 1 (client state) is marked dirty every
	 * tick with all dirty bits, and the send to tracking players happens straight away.
	 */
	public void tickServer() {
		publish();
		dispatchInputs();
		syncUnitsChanged(-1,2L);
		networkPackNTTracking();
	}

	public ControlPanel panel() {return panel;}
	public @Nullable Block skin() {return skin;}
	/** @implNote Describes only the last persisted or item-carried configuration rejected during read. */
	public EditOutcome.@Nullable Failure loadFailure() {return lastLoadFailure;}
	public long configurationVersion() {return configurationVersion;}
	public long clientRevision() {return clientRevision;}

	/**
	 * The new skin's definition and item-envelope cost are computed before anything is bound. An
	 * unencodable skin throws while the old skin is still in place. The ledger is created first
	 * when the panel has none yet.
	 */
	public void setSkin(@Nullable Block skin) {
		if (this.skin == skin) return;
		var prepared = prepareDefinition(panel,skin);
		var itemCost = persistenceEnvelopeCost(panel,skin);
		if (panel.stateLedger()==null) panel.validateStateBudget();
		panel.stateLedger().bindItemEnvelope(itemCost);
		prepared.bind(panel);
		configuration = prepared.definition();
		this.skin = skin;
		configurationVersion++;
		configurationChanged();
	}

	/** Re-encodes the definition after an instrument changed the published panel. */
	public void instrumentConfigurationCommitted(ControlPanel source) {
		// Only the panel currently published by this host may commit through this path.
		if (source != panel || !published) throw new IllegalStateException("Instrument configuration belongs to an inactive panel");
		var prepared = prepareDefinition(source,skin);
		prepared.bind(source);
		configuration = prepared.definition();
		configurationVersion++;
		configurationChanged();
	}

	/**
	 * Persists the change, dirties both sync units (0b11), and pushes the frames to tracking
	 * players immediately instead of waiting for the next tick.
	 */
	private void configurationChanged() {
		markChanged();
		syncUnitsChanged(-1,0b11L);
		networkPackNTTracking();
	}

	/** @implNote Validation and encoding of the replacement happen before the host is changed. */
	public void replacePanel(ControlPanel replacement) {
		installPanel(replacement,skin,PublicationMode.EDITOR);
		// An editor-supplied panel supersedes whatever was recovered, so the recorded load failure
		// no longer applies.
		lastLoadFailure = null;
	}

	/**
	 * Uses RESTORE mode: an item-carried panel is republished from scratch instead of being merged
	 * with the live one.
	 */
	private void replacePanel(ControlPanel replacement, @Nullable Block replacementSkin) {
		installPanel(replacement,replacementSkin,PublicationMode.RESTORE);
	}

	/**
	 * Collects the distinct link targets of all controls. installPanel diffs these sets, so a
	 * target shared by several controls is unsubscribed only when no control links it any more.
	 */
	private static java.util.Set<net.minecraft.core.BlockPos> linkedPositions(ControlPanel model) {
		java.util.HashSet<net.minecraft.core.BlockPos> positions = new java.util.HashSet<>();
		for (Control control : model.controls) positions.addAll(control.taggedLinks.values());
		return positions;
	}

	/** @implNote EDITOR keeps an active panel bound and only initializes added controls; RESTORE republishes from scratch. */
	private void installPanel(ControlPanel replacement, @Nullable Block replacementSkin, PublicationMode mode) {
		// The replacement must have been built with this entity as its parent.
		if (replacement.parent != this) throw new IllegalArgumentException("Panel belongs to another host");
		// A non-zero depth means a control event is still running inside an output collection, and
		// swapping the panel mid-event is refused.
		if (collectionDepth != 0) throw new IllegalStateException("Panel configuration cannot change during an executing event");
		boolean controlled = published && mode==PublicationMode.EDITOR;
		// An editor replacement of a live panel must be a separate object, because the old panel
		// is detached below while the new one is bound.
		if (controlled && replacement==panel) throw new IllegalStateException("An active panel is replaced by a detached configuration");
		var before = new HashMap<UUID,Control>();
		for (Control control : panel.controls) before.put(control.id(),control);
		var added = new java.util.ArrayList<Control>();
		for (Control control : replacement.controls) {
			Control previous = before.get(control.id());
			// In EDITOR mode, an id kept from the old panel must keep its registry name. Ids
			// absent from the old panel count as added.
			if (mode==PublicationMode.EDITOR && previous!=null && !previous.registryName.equals(control.registryName)) throw new com.cytavo.control.PanelFormatException(EditError.INVALID_IDENTITY,com.cytavo.control.EditPath.of(com.cytavo.control.EditPath.Field.CONTROLS).entry(control.id().toString()).member(com.cytavo.control.EditPath.Field.IDENTITY),"A retained control identity cannot change its registered kind");
			if (previous==null) added.add(control);
		}
		PanelEditValidation.validate(replacement);
		replacement.validateStateBudget();
		var prepared = prepareDefinition(replacement,replacementSkin);
		preparePersistenceEnvelope(replacement,replacementSkin);
		prepared.bind(replacement);
		CompoundTag encoded = prepared.definition();
		var oldLinks = controlled ? linkedPositions(panel) : java.util.Set.<net.minecraft.core.BlockPos>of();
		var newLinks = controlled ? linkedPositions(replacement) : java.util.Set.<net.minecraft.core.BlockPos>of();
		// incrementExact throws on overflow instead of wrapping. For example, at generation 3 an
		// edit adding one control yields 4. Retained controls keep their old births, the new
		// control gets birth 4, and a queued snapshot from generation 3 still reaches only the
		// retained controls.
		long nextGeneration = controlled && !added.isEmpty() ? Math.incrementExact(inputGeneration) : inputGeneration;
		var nextBirths = new HashMap<UUID,Long>();
		if (controlled) for (Control control : replacement.controls) nextBirths.put(control.id(),before.containsKey(control.id()) ? inputBirths.get(control.id()) : nextGeneration);
		boolean wasPublished = published;
		// An editor swap keeps the bus registration and only detaches the old model. Any other
		// case retires fully, which also clears queued inputs.
		if (controlled) {
			panel.bindOwner(null);
			panel.detachStateBudget();
		} else retire();
		panel = replacement;
		configuration = encoded;
		skin = replacementSkin;
		configurationVersion++;
		if (controlled) {
			inputBirths = nextBirths;
			panel.bindOwner(this);
			ControlEventSystem bus = ControlEventSystem.get(level);
			// Subscriptions change only by the difference between the old and new link sets, so
			// unchanged links stay registered.
			for (net.minecraft.core.BlockPos target : oldLinks) if (!newLinks.contains(target)) bus.unsubscribeFrom(this,target);
			for (net.minecraft.core.BlockPos target : newLinks) if (!oldLinks.contains(target)) bus.subscribeTo(this,target);
			initializeAdded(added,nextGeneration);
		} else if (wasPublished) publish();
		configurationChanged();
	}

	/**
	 * Opens a non-clearing collection, so outputs already set by retained controls survive. Only
	 * the added controls receive initialize and one redstone event per face.
	 */
	private void initializeAdded(java.util.List<Control> controls, long nextGeneration) {
		if (controls.isEmpty()) return;
		beginRedstoneOutputCollection();
		InputSnapshot previousInput = activeInput;
		try {
			for (Control control : controls) panel.receiveDirectEvent(control,ControlEvent.newEvent("initialize"));
			// readInputs is used rather than captureRedstoneInputs, so the stored baseline and the
			// queue stay as they were. The snapshot carries the generation from before the bump on
			// the next line.
			InputSnapshot current = readInputs(true);
			inputGeneration = nextGeneration;
			var recipients = new HashSet<UUID>();
			for (Control control : controls) recipients.add(control.id());
			// The getters report this snapshot while the added controls handle their events. The
			// previous value is restored in finally.
			activeInput = current;
			for (Direction face : Direction.VALUES) panel.receiveEvent(worldPosition,redstoneEvent(current,face),recipients);
		} finally {
			activeInput = previousInput;
			finishRedstoneOutputCollection();
		}
	}

	private static PreparedConfiguration prepareDefinition(ControlPanel model, @Nullable Block skin) {
		// Captures the model's definition, encodes it, and checks the encoding against the wire
		// budget together with the unit 0 header.
		return requireConfigurationWire(PanelEditTransaction.captureDefinition(model).encode(),skin);
	}

	/** @implNote Encodes the panel definition and checks its wire size without publishing the panel. */
	public static CompoundTag prepareConfiguration(ControlPanel panel, @Nullable Block skin) {
		return prepareDefinition(panel,skin).definition();
	}

	private static PreparedConfiguration requireConfigurationWire(CompoundTag definition, @Nullable Block skin) {
		// Builds the unit 0 header exactly as writeSyncUnit writes it: a long version followed by
		// the skin id string. The header is charged at no less than 36 bytes. With no skin, that
		// is 8 bytes plus a 1-byte length for the empty string, so 9 bytes are counted as 36. A
		// 40-character id gives 8 + 1 + 40 = 49 bytes.
		ByteBuf prefix = Unpooled.buffer(64);
		try {
			prefix.writeLong(0L);
			ByteBufCodecs.STRING_UTF8.encode(prefix,skin==null ? "" : BuiltInRegistries.BLOCK.getKey(skin).toString());
			long prefixBytes = Math.max(prefix.readableBytes(),36L);
			ValueWireCost cost = PanelEditEnvelope.requireMinimum(definition,prefixBytes);
			return new PreparedConfiguration(definition,cost,prefixBytes);
		} catch (io.netty.handler.codec.EncoderException invalid) {
			throw new com.cytavo.control.PanelFormatException(EditError.INVALID_VALUE,com.cytavo.control.EditPath.of(com.cytavo.control.EditPath.Field.CONFIGURATION).entry("skin"),"Panel skin cannot be encoded",invalid);
		} finally {
			prefix.release();
		}
	}

	public void press(Player player) {
		// Picks the control hit by the player's eye ray within their interaction range. When
		// nothing is hit, the press is ignored.
		Control selected = PanelGeometry.selected(panel,getBlockState(),player.getEyePosition(),player.getLookAngle(),player.blockInteractionRange());
		if (selected!=null) panel.receiveDirectEvent(selected,ControlEvent.newEvent("ctrl_press").set(ControlEvents.IS_SNEAKING,new DataValueBoolean(player.isShiftKeyDown())));
	}

	@Override
	public void receiveEvent(net.minecraft.core.BlockPos from, ControlEvent event) {
		// setGlobalVar may only overwrite an existing variable with a value its current type
		// accepts. Both refusals throw before anything changes.
		if (event.name.equals("setGlobalVar")) {
			String name = event.get(ControlEvents.NAME).value();
			DataValue previous = panel.globalVars.get(name);
			if (previous==null) throw new EndpointRefusalException(ControlProblem.MISSING_VARIABLE,name);
			DataValue value = event.get(ControlEvents.VALUE);
			if (!ValueType.of(previous).accepts(value)) throw new EndpointRefusalException(ControlProblem.TYPE_MISMATCH,name+": "+previous.getType().id()+" -> "+value.getType().id());
			panel.setVar(name,value);
		}
		// Every event, including setGlobalVar after its value is stored, is forwarded to the
		// panel.
		panel.receiveEvent(from,event);
	}

	@Override
	public List<String> getInEvents() {return List.of("setGlobalVar","tick");}
	@Override
	public net.minecraft.core.BlockPos getControlPos() {return worldPosition;}
	@Override
	public Level getControlWorld() {return level;}

	/**
	 * Unforced capture queues a snapshot only when at least one face's levels differ from the
	 * stored baseline.
	 */
	public void captureRedstoneInputs() {captureRedstoneInputs(false);}

	/**
	 * Reads all six faces, but only from loaded neighbours; an unloaded neighbour reads as 0. weak
	 * comes from getSignal and strong from getDirectSignal. When the neighbour conducts redstone,
	 * power is raised to the strongest direct signal that any of its six neighbours sends into it,
	 * and this block's own position is one of them.
	 */
	private InputSnapshot readInputs(boolean force) {
		byte[] power = new byte[6];
		byte[] weak = new byte[6];
		byte[] strong = new byte[6];
		int changed = 0;
		for (Direction face : Direction.VALUES) {
			int index = face.ordinal();
			BlockPos neighbor = worldPosition.relative(face);
			BlockState state = ChunkUtil.blockStateIfLoaded(level,neighbor);
			if (state != null) {
				weak[index] = strength(state.getSignal(level,neighbor,face));
				strong[index] = strength(state.getDirectSignal(level,neighbor,face));
				power[index] = weak[index];
				if (state.isRedstoneConductor(level,neighbor)) for (Direction around : Direction.VALUES) {
					BlockPos adjacent = neighbor.relative(around);
					BlockState adjacentState = ChunkUtil.blockStateIfLoaded(level,adjacent);
					if (adjacentState != null) power[index] = (byte)Math.max(power[index],strength(adjacentState.getDirectSignal(level,adjacent,around)));
				}
			}
			// Each changed face sets its ordinal bit. If only the face with ordinal 2 differs,
			// faces is 1 << 2 = 4.
			if (force || power[index] != inputPower[index] || weak[index] != inputWeak[index] || strong[index] != inputStrong[index]) changed |= 1 << index;
		}
		return new InputSnapshot(changed,power,weak,strong,inputGeneration);
	}

	private void captureRedstoneInputs(boolean force) {
		InputSnapshot snapshot = readInputs(force);
		// The baseline is updated even for an empty snapshot, so the next comparison is against
		// these levels.
		System.arraycopy(snapshot.power,0,inputPower,0,6);
		System.arraycopy(snapshot.weak,0,inputWeak,0,6);
		System.arraycopy(snapshot.strong,0,inputStrong,0,6);
		if (snapshot.faces != 0) pendingInputs.addLast(snapshot);
	}

	/**
	 * Levels are sent as floats, and each is_* flag is true when its level is above 0.
	 */
	private static ControlEvent redstoneEvent(InputSnapshot snapshot, Direction face) {
		int index = face.ordinal();
		int power = snapshot.power[index];
		int weak = snapshot.weak[index];
		int strong = snapshot.strong[index];
		return ControlEvent.newEvent("redstone_input")
		.set(ControlEvents.FACING,new DataValueEnum(face))
		.set(ControlEvents.POWER,new DataValueFloat(power))
		.set(ControlEvents.WEAK,new DataValueFloat(weak))
		.set(ControlEvents.STRONG,new DataValueFloat(strong))
		.set(ControlEvents.IS_POWERED,new DataValueBoolean(power > 0))
		.set(ControlEvents.IS_WEAKLY_POWERED,new DataValueBoolean(weak > 0))
		.set(ControlEvents.IS_STRONGLY_POWERED,new DataValueBoolean(strong > 0));
	}

	/**
	 * Drains the whole queue inside one output collection, so outputs change once after all
	 * snapshots. Snapshots from an older generation are filtered to controls born at or before it.
	 * A matching generation is broadcast to all controls.
	 */
	private void dispatchInputs() {
		if (pendingInputs.isEmpty()) return;
		beginRedstoneOutputCollection();
		try {
			while (!pendingInputs.isEmpty()) {
				InputSnapshot snapshot = pendingInputs.removeFirst();
				activeInput = snapshot;
				Set<UUID> recipients = null;
				if (snapshot.generation != inputGeneration) {
					recipients = new HashSet<>();
					// A control with birth 0 and a snapshot from generation 0 qualify. A control
					// born at generation 4 is skipped for a generation-3 snapshot.
					for (Control control : panel.controls) if (inputBirths.get(control.id()) <= snapshot.generation) recipients.add(control.id());
				}
				for (Direction face : Direction.VALUES) if ((snapshot.faces & 1 << face.ordinal()) != 0)
					if (recipients == null) panel.receiveEvent(worldPosition,redstoneEvent(snapshot,face));
					else panel.receiveEvent(worldPosition,redstoneEvent(snapshot,face),recipients);
			}
		} finally {
			// Cleared in finally, so the getters fall back to the stored baseline even when an
			// event throws.
			activeInput = null;
			finishRedstoneOutputCollection();
		}
	}

	@Override
	public int getRedstoneInputPower(Direction face) {return activeInput==null ? Math.max(0,inputPower[face.ordinal()]) : activeInput.power[face.ordinal()];}

	@Override
	public int getRedstoneInputWeak(Direction face) {return activeInput==null ? Math.max(0,inputWeak[face.ordinal()]) : activeInput.weak[face.ordinal()];}

	@Override
	public int getRedstoneInputStrong(Direction face) {return activeInput==null ? Math.max(0,inputStrong[face.ordinal()]) : activeInput.strong[face.ordinal()];}

	public int weakOutput(Direction face) {return outputWeak[face.ordinal()];}
	/** Strongest weak output on any face. */
	public int ownOutput() {
		int power = 0;
		for (byte output : outputWeak) power = Math.max(power,output);
		return power;
	}
	public int strongOutput(Direction face) {return outputStrong[face.ordinal()];}

	@Override
	public void beginRedstoneOutputCollection() {beginCollection(false);}

	/**
	 * Only the outermost call seeds the staging arrays. The clearing variant zeroes them for a
	 * full initialize. Otherwise they copy the committed outputs, so faces nobody sets keep their
	 * levels.
	 */
	private void beginCollection(boolean clear) {
		if (collectionDepth++!=0) return;
		if (clear) {
			Arrays.fill(pendingWeak,(byte)0);
			Arrays.fill(pendingStrong,(byte)0);
		} else {
			System.arraycopy(outputWeak,0,pendingWeak,0,6);
			System.arraycopy(outputStrong,0,pendingStrong,0,6);
		}
	}

	@Override
	public void finishRedstoneOutputCollection() {
		if (collectionDepth <= 0) throw new IllegalStateException("Unbalanced redstone output collection");
		if (--collectionDepth != 0) return;
		if (!Arrays.equals(outputWeak,pendingWeak) || !Arrays.equals(outputStrong,pendingStrong)) {
			System.arraycopy(pendingWeak,0,outputWeak,0,6);
			System.arraycopy(pendingStrong,0,outputStrong,0,6);
			markChanged();
			notifyRedstoneNeighbors();
		}
	}

	@Override
	public void setWeakRedstoneOutput(Direction face, int value) {setOutput(face,value,false);}

	@Override
	public void setStrongRedstoneOutput(Direction face, int value) {setOutput(face,value,true);}

	/**
	 * A write outside any collection wraps itself in one, so it commits at once. Inside a
	 * collection, the write is staged until the outermost finish.
	 */
	private void setOutput(Direction face, int value, boolean strong) {
		boolean ownCollection = collectionDepth == 0;
		if (ownCollection) beginRedstoneOutputCollection();
		(strong ? pendingStrong : pendingWeak)[face.ordinal()] = strength(value);
		if (ownCollection) finishRedstoneOutputCollection();
	}

	/**
	 * Clamps into 0..15. For example, 20 becomes 15 and -3 becomes 0, so stored bytes are never
	 * negative.
	 */
	private static byte strength(int value) {return (byte)Math.clamp(value,0,15);}

	/**
	 * Updates the neighbours of this block and of each adjacent position, so strong power passing
	 * through a conducting neighbour reaches blocks two steps away.
	 */
	private void notifyRedstoneNeighbors() {
		Block block = getBlockState().getBlock();
		level.updateNeighborsAt(worldPosition,block);
		for (Direction face : Direction.VALUES) level.updateNeighborsAt(worldPosition.relative(face),block);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		// Saves the full panel state, not only the definition. Outputs are stored as six-byte
		// arrays under "values", and the skin id is written only when set.
		output.store("panel",CompoundTag.CODEC,panel.writeToNBT(new CompoundTag()));
		output.store("weakOut",CompoundTag.CODEC,outputs(outputWeak));
		output.store("strongOut",CompoundTag.CODEC,outputs(outputStrong));
		output.putLong("configurationVersion",configurationVersion);
		if (skin != null) output.putString("skin", BuiltInRegistries.BLOCK.getKey(skin).toString());
	}

	private static CompoundTag outputs(byte[] values) {
		CompoundTag tag = new CompoundTag();
		tag.putByteArray("values",values);
		return tag;
	}

	private ControlPanel emptyPanel() {return new ControlPanel(this,0.25f,(float)Math.toRadians(20f),0f,0f,0.25f,0f);}

	/**
	 * Builds the replacement without touching this entity. A missing key, an invalid panel, a bad
	 * output array, a negative version or an unknown skin each throws a format exception.
	 */
	private SavedPanel readSavedPanel(ValueInput input) {
		ControlPanel replacement = emptyPanel();
		replacement.readFromNBT(input.read("panel",CompoundTag.CODEC).orElseThrow(() -> new com.cytavo.control.PanelFormatException("Missing saved control panel")));
		PanelEditValidation.validate(replacement);
		replacement.validateStateBudget();
		byte[] weak = new byte[6];
		byte[] strong = new byte[6];
		readOutputs(input.read("weakOut",CompoundTag.CODEC).orElseThrow(() -> new com.cytavo.control.PanelFormatException("Missing saved weak redstone outputs")),weak);
		readOutputs(input.read("strongOut",CompoundTag.CODEC).orElseThrow(() -> new com.cytavo.control.PanelFormatException("Missing saved strong redstone outputs")),strong);
		long version = input.getLong("configurationVersion").orElseThrow(() -> new com.cytavo.control.PanelFormatException("Missing saved panel configuration revision"));
		if (version < 0L) throw new com.cytavo.control.PanelFormatException("Negative saved panel configuration revision");
		Block replacementSkin = input.getString("skin").map(ControlPanelBlockEntity::resolveSkin).orElse(null);
		preparePersistenceEnvelope(replacement,replacementSkin);
		var prepared = prepareDefinition(replacement,replacementSkin);
		prepared.bind(replacement);
		return new SavedPanel(replacement,prepared.definition(),replacementSkin,weak,strong,version,null);
	}

	/**
	 * Logs the position, the dimension (or "<unbound>" before a level is set), the error code and
	 * the path. It returns an empty panel with no skin, zero outputs, version 0 and the failure
	 * outcome.
	 */
	private SavedPanel recoveredPanel(com.cytavo.control.PanelFormatException failure) {
		LOGGER.warn("Reset invalid saved control panel at {} in {}: code={} path={}", worldPosition,level==null ? "<unbound>" : level.dimension(),failure.error(),failure.path().displayValue());
		ControlPanel empty = emptyPanel();
		empty.validateStateBudget();
		preparePersistenceEnvelope(empty,null);
		var prepared = prepareDefinition(empty,null);
		prepared.bind(empty);
		return new SavedPanel(empty,prepared.definition(),null,new byte[6],new byte[6],0L,failure.outcome());
	}

	/**
	 * Maps a value decoding failure to an invalid-value error at the document root.
	 */
	private static com.cytavo.control.PanelFormatException malformedValue(com.cytavo.control.types.DataValueFormatException failure) {
		return new com.cytavo.control.PanelFormatException(EditError.INVALID_VALUE,com.cytavo.control.EditPath.of(com.cytavo.control.EditPath.Field.DOCUMENT),"Invalid saved panel value",failure);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		// A tag carrying "hbmSync" is a sync update tag, not a save, so only the base class reads
		// it. hbm$syncLoad handles the sync bytes afterwards.
		if (input.read("hbmSync",Codec.BYTE_BUFFER).isPresent()) {
			super.loadAdditional(input);
			return;
		}
		SavedPanel replacement;
		// Only the two format exception types fall back to recovery. Any other exception
		// propagates before this entity changes.
		try {
			replacement = readSavedPanel(input);
		} catch (com.cytavo.control.PanelFormatException invalid) {
			replacement = recoveredPanel(invalid);
		} catch (com.cytavo.control.types.DataValueFormatException invalid) {
			replacement = recoveredPanel(malformedValue(invalid));
		}
		super.loadAdditional(input);
		boolean wasPublished = published;
		// The old panel is retired before the swap and republished after it only if it was
		// published, so bus registration follows the new model.
		retire();
		panel = replacement.panel();
		configuration = replacement.configuration();
		skin = replacement.skin();
		configurationVersion = replacement.version();
		System.arraycopy(replacement.weak(),0,outputWeak,0,6);
		System.arraycopy(replacement.strong(),0,outputStrong,0,6);
		lastLoadFailure = replacement.failure();
		// Records that a recovered panel should be persisted on the next publish.
		persistRecoveredState = replacement.failure() != null;
		if (wasPublished) publish();
		if (level != null && level.isClientSide()) clientRevision++;
	}

	private static void readOutputs(CompoundTag tag, byte[] destination) {
		// Exactly six bytes are required, each within 0..15, and the entry's index appears in the
		// error path.
		byte[] values = tag.getByteArray("values").orElseThrow(() -> new com.cytavo.control.PanelFormatException(EditError.INVALID_VALUE,com.cytavo.control.EditPath.of(com.cytavo.control.EditPath.Field.OUTPUTS),"Missing saved redstone output bytes"));
		if (values.length != 6) throw new com.cytavo.control.PanelFormatException(EditError.INVALID_VALUE,com.cytavo.control.EditPath.of(com.cytavo.control.EditPath.Field.OUTPUTS),"Panel needs six redstone outputs");
		for (int index = 0; index < 6; index++) {
			if (values[index] < 0 || values[index] > 15) throw new com.cytavo.control.PanelFormatException(EditError.INVALID_VALUE,com.cytavo.control.EditPath.of(com.cytavo.control.EditPath.Field.OUTPUTS).entry(Integer.toString(index)),"Invalid saved redstone strength");
			destination[index] = values[index];
		}
	}

	private static Block resolveSkin(String name) {
		// tryParse yields null on malformed text. An unknown id is rejected instead of defaulting
		// to some block.
		Identifier id = Identifier.tryParse(name);
		if (id==null || !BuiltInRegistries.BLOCK.containsKey(id)) throw new com.cytavo.control.PanelFormatException(EditError.INVALID_VALUE,com.cytavo.control.EditPath.of(com.cytavo.control.EditPath.Field.CONFIGURATION).entry("skin"),"Unknown panel skin "+name);
		return BuiltInRegistries.BLOCK.getValue(id);
	}

	/** Unit 0 carries the configuration, unit 1 the client state. */
	@Override public long syncUnitMask() {return 0b11L;}

	@Override
	public boolean initialMatchesSyncUnits() {return false;}

	public void writeSyncUnit(int unit, ByteBuf output) {
		// Unit 0 layout: long version, compound definition, then skin id ("" for none).
		// readSyncUnit reads the same order.
		if (unit == 0) {
			output.writeLong(configurationVersion);
			ByteBufCodecs.COMPOUND_TAG.encode(output,configuration);
			ByteBufCodecs.STRING_UTF8.encode(output,skin==null ? "" : BuiltInRegistries.BLOCK.getKey(skin).toString());
		} else if (unit == 1) ByteBufCodecs.COMPOUND_TAG.encode(output,panel.writeClientState(new net.minecraft.nbt.CompoundTag()));
		else throw new IllegalArgumentException("Unknown panel sync unit "+unit);
	}

	public void writeInitialSyncUnit(int unit, ByteBuf output) {
		// Units other than 0 are delegated, so an unknown unit throws there. Unit 0 re-encodes the
		// current panel instead of sending the cached configuration.
		if (unit != 0) {
			writeSyncUnit(unit,output);
			return;
		}
		output.writeLong(configurationVersion);
		ByteBufCodecs.COMPOUND_TAG.encode(output,prepareConfiguration(panel,skin));
		ByteBufCodecs.STRING_UTF8.encode(output,skin==null ? "" : BuiltInRegistries.BLOCK.getKey(skin).toString());
	}

	public void readSyncUnit(int unit, ByteBuf input) {
		// The incoming definition is materialized, validated, and its skin resolved and checked
		// against the wire budget before any assignment. A bad frame throws with the previous
		// panel still in place. Unit 1 applies client state to whichever panel is current.
		if (unit == 0) {
			long version = input.readLong();
			CompoundTag data = ByteBufCodecs.COMPOUND_TAG.decode(input);
			ControlPanel replacement = PanelEditTransaction.materializeDefinition(this,data);
			PanelEditValidation.validate(replacement);
			String name = ByteBufCodecs.STRING_UTF8.decode(input);
			Block replacementSkin = name.isEmpty() ? null : resolveSkin(name);
			requireConfigurationWire(data,replacementSkin);
			skin = replacementSkin;
			configurationVersion = version;
			configuration = data;
			panel = replacement;
		} else if (unit == 1) panel.readClientState(ByteBufCodecs.COMPOUND_TAG.decode(input));
		else throw new IllegalArgumentException("Unknown panel sync unit "+unit);
	}

	@Override
	public void afterSyncUnits(long units) {
		// Any received unit bumps the client revision. Unit 0 also requests a client block update
		// (flag 2) so the panel is redrawn.
		if (units != 0L) clientRevision++;
		if ((units & 1L)!=0L && level != null) level.sendBlockUpdated(worldPosition,getBlockState(),getBlockState(),2);
	}

	private static CompoundTag persistentTag(ControlPanel model, @Nullable Block skin) {
		// Item format 1 holds the full panel NBT and an optional skin id. This is the tag that
		// writePersistent stores and readPersistent expects.
		CompoundTag state = new CompoundTag();
		state.putInt("format",1);
		state.put("panel",model.writeToNBT(new CompoundTag()));
		if (skin != null) state.putString("skin",BuiltInRegistries.BLOCK.getKey(skin).toString());
		return state;
	}

	/** Establish the shared retained-state/item budget without publishing the panel. */
	public static void preparePersistenceEnvelope(ControlPanel model, @Nullable Block skin) {
		// The ledger is created first when the model has none, then bound to the network cost of
		// the item tag.
		var cost = persistenceEnvelopeCost(model,skin);
		if (model.stateLedger()==null) model.validateStateBudget();
		model.stateLedger().bindItemEnvelope(cost);
	}

	private static ValueWireCost persistenceEnvelopeCost(ControlPanel model, @Nullable Block skin) {
		return PanelWireBudget.requireNetworkTag(persistentTag(model,skin),com.cytavo.control.EditPath.of(com.cytavo.control.EditPath.Field.DOCUMENT),0L).networkRoot();
	}

	public void writePersistent(DataComponentMap.Builder components) {
		var state = persistentTag(panel,skin);
		// The item tag goes through the same network-tag requirement as the envelope before it is
		// stored.
		PanelWireBudget.requireNetworkTag(state,com.cytavo.control.EditPath.of(com.cytavo.control.EditPath.Field.DOCUMENT),0L);
		components.set(CursedDataComponents.CONTROL_PANEL.get(), CustomData.of(state));
	}

	public void readPersistent(DataComponentGetter components) {
		var state = components.get(CursedDataComponents.CONTROL_PANEL.get());
		// Without the component, the current panel is left as it is.
		if (state==null) return;
		try {
			CompoundTag tag = state.copyTag();
			com.cytavo.control.ControlPanelItemData.requireUsable(tag);
			ControlPanel replacement = emptyPanel();
			replacement.readFromNBT(tag.getCompound("panel").orElseThrow(() -> new com.cytavo.control.PanelFormatException("Missing item-carried control panel")));
			Block replacementSkin = tag.getString("skin").map(ControlPanelBlockEntity::resolveSkin).orElse(null);
			// Restores through RESTORE mode. A validation failure raised inside installPanel is
			// also caught below and replaced by a recovered panel.
			replacePanel(replacement,replacementSkin);
			lastLoadFailure = null;
		} catch (com.cytavo.control.PanelFormatException invalid) {
			SavedPanel recovered = recoveredPanel(invalid);
			// The recovered empty panel is installed through the same restore path, and its
			// failure is kept for loadFailure.
			replacePanel(recovered.panel(),recovered.skin());
			lastLoadFailure = recovered.failure();
		} catch (com.cytavo.control.types.DataValueFormatException invalid) {
			SavedPanel recovered = recoveredPanel(malformedValue(invalid));
			replacePanel(recovered.panel(),recovered.skin());
			lastLoadFailure = recovered.failure();
		}
	}

	public String[] persistentKeys() {return PERSISTENT_KEYS;}
	public net.minecraft.network.chat.Component getDisplayName() {return getBlockState().getBlock().getName();}
	public net.minecraft.world.inventory.AbstractContainerMenu createMenu(int id, net.minecraft.world.entity.player.Inventory inventory, Player player) {return new ControlPanelMenu(id,inventory,this);}

	public final boolean syncBound() {return hbm$syncBound;}

	@Override
	public final void syncChanged(int mask) {
		hbm$syncDirty |= mask;
		if ((mask & 1) != 0 && this instanceof SyncUnitSchema schema) hbm$syncUnits |= schema.syncUnitMask();
	}

	@Override
	public final void syncUnitsChanged(int mask, long units) {
		// Units are queued only when bit 1 is in the mask, and only those within syncUnitMask
		// count.
		if ((mask & 1) != 0 && this instanceof SyncUnitSchema schema) hbm$syncUnits |= units & schema.syncUnitMask();
		hbm$syncDirty |= mask;
	}

	public final void markSyncEvent() {hbm$syncDirty |= 7;}

	/**
	 * A block entity is only ever a root sync source, so attaching it to or detaching it from
	 * another source always throws.
	 */
	public final void bindSync(SyncSource owner, int mask) {throw new IllegalStateException("A block entity cannot be another snapshot's child");}

	public final void unbindSync(SyncSource owner) {throw new IllegalStateException("A block entity cannot be another snapshot's child");}

	/**
	 * Binds the sync fields at most once until releaseSync unbinds them.
	 */
	private void hbm$syncBind() {
		if (hbm$syncBound) return;
		SyncBindings.bindFields(this);
		hbm$syncBound = true;
	}

	public void networkPackNT(int range) {
		// Returns when unwatched, or when nothing is pending and the last published version has
		// already been sent.
		if (!hbm$syncWatched || ((hbm$syncDirty & 1) == 0 && hbm$syncSentVersion == hbm$syncVersion)) return;
		Level level = getLevel();
		if (level == null || level.isClientSide()) return;
		ServerLevel server = (ServerLevel)level;
		SyncUnitState.Snapshot publication = hbm$syncGated(server);
		if (publication == null) return;
		hbm$syncedOnce = true;
		// Marks that BeSyncTable holds an entry, so gating and releaseSync evict it later.
		BeSyncTable.refresh(publication,this,server,getBlockPos(),BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType()),range,(Object)this instanceof SyncAudience audience ? audience : null);
	}

	public void networkPackNTTracking() {
		if (!hbm$syncWatched || ((hbm$syncDirty & 1) == 0 && hbm$syncSentVersion == hbm$syncVersion)) return;
		Level level = getLevel();
		if (level == null || level.isClientSide()) return;
		ServerLevel server = (ServerLevel)level;
		SyncUnitState.Snapshot publication = hbm$syncGated(server);
		if (publication != null) PacketWire.sendSyncTracking(publication,server,getBlockPos(),BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType()));
	}

	public final void syncToTracking() {
		Level level = getLevel();
		if (level == null || level.isClientSide()) return;
		ServerLevel server = (ServerLevel)level;
		// includePublished sends the current snapshot even when its version was already sent.
		SyncUnitState.Snapshot publication = hbm$syncGated(server,true);
		if (publication != null) PacketWire.sendSyncTracking(publication,server,getBlockPos(),BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType()));
	}

	public void markChanged() {ChunkUtil.markUnsaved(this);}

	/**
	 * When not relaying, the previous snapshot is reused if bit 1 is clear. Otherwise pending
	 * units are published, with bit 4 as the flag. Pending units and bits 1 and 4 are then
	 * cleared. The version advances only when the snapshot object changes, and the first snapshot
	 * is retained with SyncWire.
	 */
	private SyncUnitState.Snapshot hbm$syncUnitSnapshot(SyncUnitSchema schema) {
		hbm$syncBind();
		if (!hbm$syncRelays()) {
			if ((hbm$syncDirty & 1) == 0 && hbm$syncPublishedUnits != null) return hbm$syncPublishedUnits;
			if (hbm$syncUnitState == null) hbm$syncUnitState = new SyncUnitState(schema);
			hbm$syncUnitState.publish(hbm$syncUnits,(hbm$syncDirty & 4) != 0);
		}
		hbm$syncUnits = 0L;
		hbm$syncDirty &= ~5;
		SyncUnitState.Snapshot current = hbm$syncUnitState.snapshot();
		if (hbm$syncPublishedUnits == current) return current;
		if (hbm$syncPublishedUnits == null) SyncWire.retain(this);
		hbm$syncPublishedUnits = current;
		hbm$syncVersion++;
		return current;
	}

	/** Unit state that records received frames, only when replay compatibility is on and this side replays. */
	private SyncUnitState hbm$syncCapture(SyncUnitSchema schema) {
		if (!SyncWire.replayCompat()) return null;
		Level level = getLevel();
		if (level != null && (level.isClientSide() || level.getServer() instanceof WireReplayServer)) {
			if (hbm$syncUnitState == null) hbm$syncUnitState = new SyncUnitState(schema);
			return hbm$syncUnitState;
		}
		return null;
	}

	private boolean hbm$syncRelays() {
		// True only on a server with replay compatibility whose unit state was captured from
		// recorded frames. Snapshots then come from that state instead of fresh publication.
		return SyncWire.replayCompat() && hbm$syncUnitState != null && hbm$syncUnitState.captured() && !getLevel().isClientSide();
	}

	private SyncUnitState.Snapshot hbm$syncGated(ServerLevel server) {return hbm$syncGated(server,false);}

	private SyncUnitState.Snapshot hbm$syncGated(ServerLevel server, boolean includePublished) {
		if (this instanceof SyncUnitSchema schema) {
			// With no tracking players, watching stops and any BeSyncTable entry is evicted once.
			// Nothing is sent.
			if (!PacketWire.hasPlayersTracking(server,getBlockPos())) {
				syncWatching(false);
				if (hbm$syncedOnce) {
					hbm$syncedOnce = false;
					BeSyncTable.evict(server,getBlockPos(),this);
				}
				return null;
			}
			SyncUnitState.Snapshot publication = hbm$syncUnitSnapshot(schema);
			// hbm$syncSentVersion advances on every send, so each version goes out once unless
			// includePublished is set.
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

	/**
	 * Returns all sync state to the constructor defaults (dirty 3, watched). It drops table
	 * entries, releases a retained snapshot and unbinds fields, so the entity can sync again after
	 * clearRemoved.
	 */
	public final void releaseSync() {
		if ((Object)this instanceof BlobSynced source) source.syncBlob().release();
		hbm$syncClientUnitRevision = 0L;
		if (getLevel() instanceof ServerLevel server) PacketWire.dropSyncPosition(server,getBlockPos(),this);
		if (getLevel() instanceof ServerLevel server) {
			hbm$syncedOnce = false;
			BeSyncTable.evict(server,getBlockPos(),this);
		}
		if (hbm$syncPublishedUnits != null) {
			hbm$syncPublishedUnits = null;
			SyncWire.release(this);
		}
		if (hbm$syncUnitState != null) hbm$syncUnitState.release();
		hbm$syncUnitState = null;
		hbm$syncUnits = 0L;
		hbm$syncInitial = null;
		hbm$syncDirty = 3;
		hbm$syncWatched = true;
		if (hbm$syncBound) {
			SyncBindings.unbindFields(this);
			hbm$syncBound = false;
		}
	}

	public final void syncWatching(boolean watched) {
		hbm$syncWatched = watched;
		if ((Object)this instanceof BlobSynced source) source.syncBlob().watching(watched);
	}

	/**
	 * Reads "hbmSync": a VarLong revision, all units as a full frame, then the initial extras.
	 * Trailing bytes throw. On a relaying server, the revision comes from SyncWire.nextRevision
	 * instead. The buffer is released even on failure.
	 */
	private void hbm$syncLoad(ValueInput input) {
		Optional<ByteBuffer> stored = input.read("hbmSync",Codec.BYTE_BUFFER);
		if (stored.isEmpty()) return;
		ByteBuf bytes = Unpooled.wrappedBuffer(stored.get());
		try {
			long revision = VarLong.read(bytes);
			SyncUnitSchema schema = this;
			SyncUnitState capture = hbm$syncCapture(schema);
			if (capture == null) SyncUnitFrame.readUnits(schema,bytes,true);
			else SyncUnitFrame.readUnits(schema,bytes,true,capture,level.isClientSide() ? revision : SyncWire.nextRevision());
			schema.readInitialExtras(bytes);
			if (capture != null && !level.isClientSide()) schema.afterRelayedSyncUnits(schema.syncUnitMask(),true);
			else schema.afterInitialSyncUnits();
			if (bytes.isReadable()) throw new DecoderException("Trailing machine sync unit data");
			// Since initialMatchesSyncUnits is false, a revision of 5 is held as -5.
			hbm$syncClientUnitRevision = schema.initialMatchesSyncUnits() ? revision : -revision;
		} finally {
			bytes.release();
		}
		if (level != null && level.isClientSide()) {
			// Reports one received part, or three for a blob carrier.
			int parts = (Object)this instanceof BlobSynced ? 3 : 1;
			ClientSyncRecovery.received(getBlockPos(),parts);
		}
	}

	/** Applies frames recorded for a replay server; returns false when the input carries none. */
	private boolean hbm$syncRecorded(ValueInput input) {
		if (getLevel() instanceof ServerLevel server && server.getServer() instanceof WireReplayServer replay) {
			Optional<ByteBuffer> frame = input.read("hbmSyncFrame",Codec.BYTE_BUFFER);
			Optional<ByteBuffer> blob = input.read("hbmSyncBlob",Codec.BYTE_BUFFER);
			if (frame.isEmpty() && blob.isEmpty()) return false;
			// A frame starts with a boolean full flag. The unit state is given a full publication
			// first, so delta frames have a base to apply onto.
			if (frame.isPresent()) {
				if (!(this instanceof SyncUnitSchema schema)) throw new DecoderException("Recorded unit state without a schema");
				if (hbm$syncUnitState == null) hbm$syncUnitState = new SyncUnitState(schema);
				if (hbm$syncUnitState.snapshot() == null) hbm$syncUnitState.publish(schema.syncUnitMask());
				ByteBuf bytes = Unpooled.wrappedBuffer(frame.get());
				try {
					boolean full = bytes.readBoolean();
					long units = SyncUnitFrame.readUnits(schema,bytes,full,hbm$syncUnitState,SyncWire.nextRevision());
					if (bytes.isReadable()) throw new DecoderException("Trailing machine sync unit data");
					if (schema.afterRelayedSyncUnits(units,false) && replay.skipsViewerTicks()) replay.resendWhenCaughtUp(this);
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
				source.flushSyncBlob();
			}
			return true;
		}
		return false;
	}

	@Override
	public void loadWithComponents(ValueInput input) {
		// On a replay server, recorded frames replace the normal load entirely.
		if (SyncWire.replayCompat() && hbm$syncRecorded(input)) return;
		super.loadWithComponents(input);
		hbm$syncLoad(input);
	}

	@Override
	public void loadCustomOnly(ValueInput input) {
		super.loadCustomOnly(input);
		hbm$syncLoad(input);
	}

	/** Returns false when the frame's base revision does not match the one held here. */
	public final boolean applyUnitSync(long revision, long base, ByteBuf body) {
		if (this instanceof SyncUnitSchema schema) {
			// Frames whose revision is at or below the held absolute value are acknowledged
			// without being read. After an initial tag held as -5, a frame with revision 6 and
			// base 5 returns false because 5 ≠ -5. A frame with revision 6 and base 0 is read as a
			// full frame.
			if (revision <= Math.abs(hbm$syncClientUnitRevision)) return true;
			if (base != 0L && base != hbm$syncClientUnitRevision) return false;
			SyncUnitState capture = hbm$syncCapture(schema);
			if (capture == null) {
				if (base == 0L) SyncUnitFrame.readInitial(schema,body);
				else SyncUnitFrame.read(schema,body);
			} else if (base == 0L) {
				SyncUnitFrame.readUnits(schema,body,true,capture,revision);
				schema.afterInitialSyncUnits();
			} else schema.afterSyncUnits(SyncUnitFrame.readUnits(schema,body,false,capture,revision));
			if (body.isReadable()) throw new DecoderException("Trailing machine sync unit data");
			hbm$syncClientUnitRevision = revision;
			return true;
		}
		return false;
	}

	public final void syncTo(ServerPlayer player) {
		if (this instanceof SyncUnitSchema schema) {
			if ((SyncWire.initialLayout(getClass()) & 2) != 0 && schema.initialMatchesSyncUnits()) {
				ChunkTrackerIndex.beginInitial(player);
				try {
					player.connection.send(ClientboundBlockEntityDataPacket.create(this));
				} finally {
					ChunkTrackerIndex.endInitial();
				}
				return;
			}
			// Sends a frame chosen from the current snapshot with base 0, records the sent
			// revision for the player, then sends a full blob when the entity carries one.
			SyncUnitState.Snapshot publication = hbm$syncUnitSnapshot(schema);
			int type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getId(getType());
			long base = publication.base(0L);
			long units = publication.selectedUnits(base);
			PacketWire.sendTo(publication.retainFrame(getBlockPos().asLong(),type,base,units),player);
			ChunkTrackerIndex.snapshotSent(player,this,publication.revision());
			if ((Object)this instanceof BlobSynced source) source.syncBlob().sendFull(player);
		}
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		if (this instanceof SyncUnitSchema schema) {
			// A replay-compatible client rebuilds its tag from the received unit state. Every
			// other case builds the server tag.
			if (SyncWire.replayCompat() && getLevel() != null && getLevel().isClientSide()) return hbm$syncReceivedTag(registries,schema);
			return hbm$syncUnitUpdateTag(registries,schema);
		}
		return super.getUpdateTag(registries);
	}

	private CompoundTag hbm$syncReceivedTag(HolderLookup.Provider registries, SyncUnitSchema schema) {
		CompoundTag tag = super.getUpdateTag(registries);
		SyncUnitState state = hbm$syncUnitState;
		SyncUnitState.Snapshot received = state == null ? null : state.snapshot();
		if (received == null) return tag;
		// The bytes are copied out because the scratch buffer is cleared and reused by later
		// calls.
		ByteBuf scratch = SyncWire.SCRATCH.get();
		scratch.clear();
		VarLong.write(scratch,received.revision());
		received.writeBody(schema.syncUnitMask(),scratch);
		schema.writeInitialExtras(scratch);
		byte[] bytes = new byte[scratch.readableBytes()];
		scratch.getBytes(scratch.readerIndex(),bytes);
		tag.putByteArray("hbmSync",bytes);
		return tag;
	}

	private CompoundTag hbm$syncUnitUpdateTag(HolderLookup.Provider registries, SyncUnitSchema schema) {
		hbm$syncBind();
		SyncUnitState.Snapshot publication = hbm$syncUnitSnapshot(schema);
		int layout = SyncWire.initialLayout(getClass());
		// The snapshot body is written when layout bit 1 is set or the state relays recorded
		// frames. Otherwise the schema writes its initial units directly.
		boolean published = (layout & 1) != 0 || hbm$syncRelays();
		// Reuse the cached tag while nothing newer was published.
		if (hbm$syncInitial != null && hbm$syncInitialVersion == hbm$syncVersion && (published && (layout & 2) == 0 || (hbm$syncDirty & 2) == 0 && !hbm$syncRelays())) {
			hbm$syncDirty &= ~2;
			ChunkTrackerIndex.initialSnapshot(this,publication,schema.initialMatchesSyncUnits());
			return hbm$syncInitial;
		}
		ByteBuf scratch = SyncWire.SCRATCH.get();
		scratch.clear();
		VarLong.write(scratch,publication.revision());
		if (published) publication.writeBody(schema.syncUnitMask(),scratch);
		else SyncUnitFrame.writeInitial(schema,scratch);
		schema.writeInitialExtras(scratch);
		byte[] bytes = new byte[scratch.readableBytes()];
		scratch.getBytes(scratch.readerIndex(),bytes);
		CompoundTag tag = super.getUpdateTag(registries);
		tag.putByteArray("hbmSync",bytes);
		hbm$syncDirty &= ~2;
		hbm$syncInitialVersion = hbm$syncVersion;
		ChunkTrackerIndex.initialSnapshot(this,publication,schema.initialMatchesSyncUnits());
		hbm$syncInitial = tag;
		return tag;
	}

	/** Updates go out through the unit sync instead of a vanilla packet. */
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		// No vanilla packet is returned. The change goes to tracking players through a unit frame
		// instead.
		if (this instanceof SyncUnitSchema) syncToTracking();
		return null;
	}

	@Override
	public void setRemoved() {
		super.setRemoved();
		hbm$syncRemove();
	}

	@Override
	public void clearRemoved() {
		super.clearRemoved();
		// Re-enables watching so syncing resumes for an entity that comes back after removal.
		syncWatching(true);
	}

	public void stripPersistent(ValueOutput output) {
		// Removes every key in persistentKeys, so state carried by the item component is not also
		// kept in the item's block-entity tag.
		for (String key : persistentKeys()) output.discard(key);
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		writePersistent(components);
	}

	@Override
	protected void applyImplicitComponents(DataComponentGetter components) {
		super.applyImplicitComponents(components);
		readPersistent(components);
	}

	@Override
	public void removeComponentsFromTag(ValueOutput output) {
		super.removeComponentsFromTag(output);
		stripPersistent(output);
	}

	private enum PublicationMode {EDITOR,RESTORE}
	/**
	 * bind attaches the computed definition cost and header size to the model's definition budget.
	 */
	private record PreparedConfiguration(CompoundTag definition, ValueWireCost payload, long prefixBytes) {void bind(ControlPanel model) {model.bindDefinitionBudget(payload,prefixBytes);}}
	private record SavedPanel(ControlPanel panel, CompoundTag configuration, @Nullable Block skin, byte[] weak, byte[] strong, long version, EditOutcome.@Nullable Failure failure) {}
	/**
	 * faces is the bitmask of changed faces by ordinal. The arrays hold clamped levels, and
	 * generation is the value current when the snapshot was read.
	 */
	private record InputSnapshot(int faces, byte[] power, byte[] weak, byte[] strong, long generation) {}
}
