/*
 * Runs one player's editing session for a control panel block. On the server the constructor
 * captures the panel's definition, configuration revision and runtime variables, and the first
 * broadcastChanges sends the definition and the opening variables to the client once. On the
 * client, initializeEditor builds the editor from the definition and receiveRuntimeVariables
 * installs the variables; these can arrive in either order and are checked against the session and
 * revision. Debugger answers, runtime-view refusals and endpoint updates are kept per session and
 * per node, so answers that no longer match are dropped. The scratch slot and the 36 player slots
 * show only while linkerOpen is set.
 */
package com.cytavo.inventory.container;

import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.packet.PacketWire;
import com.hbm.platform.Platform;
import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.EditorSession;
import com.cytavo.control.PanelEditTransaction;
import com.cytavo.control.PanelEndpoint;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelMenuOpeningData;
import com.cytavo.control.RuntimeVariableSnapshot;
import com.cytavo.control.RuntimeViewTarget;
import com.cytavo.control.ic10.IC10DebugSnapshot;
import com.cytavo.packet.ControlPanelEditorPayload;
import com.cytavo.packet.PanelRuntimeViewPayload;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/// The UI session for one panel block entity.
public final class ControlPanelMenu extends BlockEntityMenu<ControlPanelBlockEntity> {
	/**
	 * Single slot used by the linker frame; it accepts only stacks that
	 * Platform.canFitInsideContainerItems allows and is emptied back to the player by
	 * returnScratch.
	 */
	public final SimpleContainer scratch = new SimpleContainer(1);
	public boolean linkerOpen;
	private final Player player;
	private final UUID sessionId;
	/**
	 * Encoded form of the definition; original() hands out a copy so callers cannot change this
	 * tag.
	 */
	private CompoundTag original;
	private PanelEditTransaction.Document definition;
	private RuntimeVariableSnapshot openingVariables;
	/**
	 * Set from the panel's configurationVersion on the server, or from the session on the client;
	 * a variable snapshot whose session revision differs is not installed.
	 */
	private long revision;
	public ControlPanel editor;
	/**
	 * True once variables are in place: at construction on the server, and on the client only
	 * after installRuntimeVariables succeeds.
	 */
	private boolean initialized;
	private boolean sent;
	private boolean applied;
	private @Nullable EditOutcome editResult;
	private @Nullable EditOutcome endpointResult;
	private @Nullable EditOutcome variableViewResult;
	private @Nullable EditOutcome debuggerResult;
	private @Nullable UUID debuggerNode;
	private @Nullable IC10DebugSnapshot debuggerSnapshot;
	private boolean debuggerPending;
	/**
	 * Already true on the server after construction, so initializeEditor there returns without
	 * replacing the captured definition.
	 */
	private boolean definitionReady;
	/**
	 * Holds a variable snapshot that arrived before the definition, until installRuntimeVariables
	 * can check it.
	 */
	private @Nullable PendingVariables pendingVariables;

	private record PendingVariables(EditorSession session, RuntimeVariableSnapshot snapshot) {}
	/**
	 * Insertion order is kept; an update for a known position replaces the value without moving
	 * its entry.
	 */
	private final Map<BlockPos, PanelEndpoint> endpoints = new LinkedHashMap<>();
	/**
	 * Bumped once per endpoints call, even when the update list is empty.
	 */
	private long endpointsRevision;
	private List<BlockPos> importedLinks = List.of();
	/// Server: captures the live definition and variables. Client: a shell that waits for the editor definition.
	public ControlPanelMenu(int id, Inventory inv, ControlPanelBlockEntity panel) {
		this(id, inv, panel, UUID.randomUUID());
	}

	private ControlPanelMenu(int id, Inventory inv, ControlPanelBlockEntity panel, UUID sessionId) {
		super(CursedMenus.CONTROL_PANEL.get(), id, panel);
		this.player = inv.player;
		this.sessionId = sessionId;
		// Only the server side reads live panel state; a client menu stays uninitialized until its
		// packets arrive.
		if (!panel.getLevel().isClientSide()) {
			revision = panel.configurationVersion();
			definition = PanelEditTransaction.captureDefinition(panel.panel());
			original = definition.encode();
			openingVariables = RuntimeVariableSnapshot.capture(panel.panel());
			definitionReady = true;
			initialized = true;
		}
		addSlot(new Slot(scratch, 0, 8, 13) {
			@Override public boolean isActive() { return linkerOpen; }
			@Override public boolean mayPlace(ItemStack stack) { return Platform.canFitInsideContainerItems(stack); }
		});
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				// Slots 9 to 35 are the main inventory; for example row 1, column 2 gives index 20
				// at x 109, y 180.
				addPlayerSlot(inv, column + row * 9 + 9, 73 + column * 18, 162 + row * 18);
			}
		}
		// Hotbar slots 0 to 8 sit in one row at y 220.
		for (int column = 0; column < 9; column++) addPlayerSlot(inv, column, 73 + column * 18, 220);
	}
	 /**
	  * One random UUID goes into both the opening data and the server menu, so the client menu
	  * built by fromOpeningData has the same sessionId; callers on the client do nothing here.
	  */
	 public static void open(Player player,ControlPanelBlockEntity panel){
		 if(player instanceof ServerPlayer serverPlayer){
			 PanelMenuOpeningData data = new PanelMenuOpeningData(panel.getBlockPos(),UUID.randomUUID());
			 SimpleMenuProvider provider = new SimpleMenuProvider((id,inventory,menuPlayer)->new ControlPanelMenu(id,inventory,panel,data.session()),
					 panel.getDisplayName());
			 serverPlayer.openMenu(new Platform.DataMenu(provider,data));
		 }
	 }
	 /**
	  * Client factory: the opening data must point at a control panel block entity in the player's
	  * level, or this throws.
	  */
	 public static ControlPanelMenu fromOpeningData(int id,Inventory inventory,PanelMenuOpeningData data){
		var blockEntity = inventory.player.level().getBlockEntity(data.position());
		if(blockEntity instanceof ControlPanelBlockEntity panel)return new ControlPanelMenu(id,inventory,panel,data.session());
		throw new IllegalStateException("Control panel opening data has no panel at "+data.position());
	 }
	 // The linker frame hides all 36 player slots together: one flag governs them all.
	private void addPlayerSlot(Inventory inventory, int slot, int x, int y) {
		addSlot(new Slot(inventory, slot, x, y) {
			@Override public boolean isActive() { return linkerOpen; }
		});
	}
	public boolean initialized() { return initialized; }
	public UUID sessionId() { return sessionId; }
	public long revision() { return revision; }

	public CompoundTag original() { return original.copy(); }

	public boolean applied() { return applied; }

	public void applied(boolean applied) { this.applied = applied; }

	public @Nullable EditOutcome editResult() { return editResult; }

	public void acknowledge(EditOutcome outcome) {
		editResult = outcome;
	}

	public void clearEditResult() { editResult = null; }

	public @Nullable EditOutcome endpointResult() { return endpointResult; }
	public void endpointResult(EditOutcome outcome) { endpointResult = outcome; }

	public void clearEndpointResult() { endpointResult = null; }

	public @Nullable EditOutcome variableViewResult() { return variableViewResult; }

	/**
	 * A result for any node other than the one passed to beginDebugger comes back as null.
	 */
	public @Nullable EditOutcome debuggerResult(UUID node) {
		return node.equals(debuggerNode) ? debuggerResult : null;
	}

	public @Nullable IC10DebugSnapshot debuggerSnapshot(UUID node) {
		return node.equals(debuggerNode) ? debuggerSnapshot : null;
	}

	public boolean debuggerPending(UUID node) {
		return node.equals(debuggerNode) && debuggerPending;
	}

	/// Drops the previous node's state before the request leaves, so a late answer for that
	/// node has nothing to match.
	public void beginDebugger(UUID node) {
		debuggerNode = node;
		debuggerSnapshot = null;
		debuggerResult = null;
		debuggerPending = true;
	}
	/// Records a refused runtime view request. A variable refusal is ignored once variables are
	/// installed or when it belongs to another revision; a debugger refusal only counts for this
	/// session and the node currently being debugged.
	public void refuseRuntimeView(EditorSession session, RuntimeViewTarget target, EditOutcome.Failure failure) {
		switch (target) {
			case RuntimeViewTarget.Variables variables -> {
				if (initialized) return;
				// Before a definition arrives there is no revision to compare, so the refusal is
				// recorded whatever revision it carries.
				if (definitionReady && session.revision() != revision) return;
				variableViewResult = failure;
				initialized = false;
			}
			case RuntimeViewTarget.Debugger debugger -> {
				if (!session.matches(this) || !debugger.nodeId().equals(debuggerNode)) return;
				debuggerResult = failure;
				debuggerPending = false;
			}
		}
	}

	/// Stores a debugger answer; like a refusal it only counts for this session and the node
	/// currently being debugged.
	public void receiveDebugger(EditorSession session, UUID node, IC10DebugSnapshot snapshot) {
		if (!session.matches(this) || !node.equals(debuggerNode)) return;
		debuggerSnapshot = snapshot;
		debuggerResult = EditOutcome.SUCCESS;
		debuggerPending = false;
	}

	public long endpointsRevision() { return endpointsRevision; }

	public void importedLinks(List<BlockPos> links) {
		// List.copyOf stores an unmodifiable copy, so later changes to the caller's list do not
		// show here.
		importedLinks = List.copyOf(links);
	}

	/**
	 * Hands the links out once; a second call gets an empty list until importedLinks is called
	 * again.
	 */
	public List<BlockPos> takeImportedLinks() {
		var links = importedLinks;
		importedLinks = List.of();
		return links;
	}

	public void returnScratch() {
		var stack = scratch.removeItemNoUpdate(0);
		// An empty slot gives nothing back.
		if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack, Prediction.SERVER_ONLY);
	}

	public @Nullable PanelEndpoint endpoint(BlockPos position) { return endpoints.get(position); }

	public void endpoints(List<PanelEndpoint> updates) {
		// When one batch lists a position twice, the later entry wins.
		updates.forEach(endpoint -> endpoints.put(endpoint.position(), endpoint));
		endpointsRevision++;
	}

	public void initializeEditor(EditorSession session, PanelEditTransaction.Document document) {
		// Checked before definitionReady, so a definition for another session throws even on a
		// menu that already has one.
		if (!session.matchesIdentity(this)) throw new IllegalArgumentException("Editor definition belongs to another session");
		// Only the first definition is used; later ones are ignored.
		if (definitionReady) return;
		original = document.encode();
		definition = document;
		revision = session.revision();
		editor = PanelEditTransaction.materializeDefinition(
				(ControlProvider) blockEntity(),
				document
		);
		definitionReady = true;
		// The editor is not usable until variables for this revision install.
		initialized = false;
		// Replays a snapshot that arrived before the definition.
		if (pendingVariables != null) installRuntimeVariables(pendingVariables);
	}

	/// The definition may arrive after the variables; the snapshot waits until the definition
	/// is ready and is then checked against its revision.
	public void receiveRuntimeVariables(EditorSession session, RuntimeVariableSnapshot snapshot) {
		// A newer snapshot replaces any one still waiting.
		if (!session.matchesIdentity(this) || initialized) return;
		pendingVariables = new PendingVariables(session, snapshot);
		if (definitionReady) installRuntimeVariables(pendingVariables);
	}

	private void installRuntimeVariables(PendingVariables pending) {
		// A snapshot from another revision leaves pendingVariables and variableViewResult as they
		// were.
		if (pending.session.revision() != revision) return;
		try {
			editor.installEditorVariables(pending.snapshot);
			variableViewResult = EditOutcome.SUCCESS;
			// Only a snapshot that installed may unlock the variable editor.
			initialized = true;
		} catch (PanelFormatException error) {
			// A malformed snapshot reports its failure outcome and keeps the variable editor
			// locked.
			variableViewResult = error.outcome();
			initialized = false;
		}
		pendingVariables = null;
	}
	// Sends the definition and the opening variables once, on the first broadcast.
	@Override
	public void broadcastChanges() {
		super.broadcastChanges();
		// Client menus never hold a ServerPlayer, so only the server sends, and sent is set before
		// the packets go out.
		if (sent || !(player instanceof ServerPlayer serverPlayer)) return;
		sent = true;
		var session = EditorSession.of(this);
		PacketWire.sendTo(new ControlPanelEditorPayload(session, definition), serverPlayer);
		// These are the variables captured when the menu was built, not the panel's state at send
		// time.
		PacketWire.sendTo(PanelRuntimeViewPayload.variables(session, openingVariables), serverPlayer);
	}

	/**
	 * 64 is 8 squared: the player must stay within 8 blocks of the panel's centre.
	 */
	@Override
	protected boolean usableBy(Player player) { return player.distanceToSqr(Vec3.atCenterOf(blockEntity().getBlockPos())) <= 64; }

	/**
	 * 1 is the count of menu slots added before the 36 player slots.
	 */
	@Override
	public ItemStack quickMoveStack(Player player, int slot) { return quickMoveUnsorted(player, slot, 1); }

	@Override
	public void removed(Player player) {
		super.removed(player);
		// The server alone moves the scratch item back, so it is not handed out twice.
		if (!player.level().isClientSide()) returnScratch();
	}
}
