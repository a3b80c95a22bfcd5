/*
 * Opens the PWR terminal menu: 36 player slots, then three resource slots, then one remote slot
 * per fuel in the current view. On the server, a session backs the resource and fuel slots and
 * binds the menu to their owners until the menu is removed. Without a session, placeholder
 * containers stand in. broadcastChanges recomputes the view from the session and sends it only
 * when it changed. receiveView accepts a view only if its bound shape matches, reposition lays out
 * slots on the client for a projection, and action applies terminal controls on the server.
 */
package com.cytavo.inventory.container;

import com.hbm.capability.ForeignBridges;
import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.packet.PacketWire;
import com.hbm.platform.Platform;
import com.cytavo.blockentity.machine.pwr.PWRControls;
import com.cytavo.blockentity.machine.pwr.PWRFuelBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRFuelTransfer;
import com.cytavo.blockentity.machine.pwr.PWRMenuView;
import com.cytavo.blockentity.machine.pwr.PWRTerminalBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRTerminalLayout;
import com.cytavo.packet.PWRMenuActionPayload;
import com.cytavo.packet.PWRMenuViewPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Player inventory slots precede the machine resource and fuel slots. */
public final class PWRTerminalMenu extends BlockEntityMenu<PWRTerminalBlockEntity> {
	public static final int PLAYER_SLOTS = 36;
	public static final int RESOURCE_START = PLAYER_SLOTS;
	/**
	 * Fuel slots begin at menu index 39, after the three resource slots.
	 */
	public static final int FUEL_START = RESOURCE_START + 3;
	private final Inventory inventory;
	private final Container resources;
	/**
	 * Without a session, the resource and fuel slots are backed by fresh SimpleContainers and
	 * nothing is bound.
	 */
	private final PWRTerminalBlockEntity.@Nullable Session session;
	/**
	 * receiveView and broadcastChanges both replace this view; its fuel count must stay as built,
	 * because that count fixed the number of fuel slots.
	 */
	private PWRMenuView view;

	public PWRTerminalMenu(
		final int id,
		final Inventory inventory,
		final PWRTerminalBlockEntity terminal,
		final PWRMenuView view,
		final PWRTerminalBlockEntity.@Nullable Session session
	) {
		super(CursedMenus.LWR_TERMINAL.get(), id, terminal);
		this.inventory = inventory;
		this.session = session;
		this.view = view;
		this.resources = session == null ? new SimpleContainer(3) : session.choice().payload();
		// Menu indices 0 to 26 show inventory slots 9 to 35; for example, row 1, column 2 is
		// inventory slot 20 at (89, 54).
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++)
				addSlot(new PlayerSlot(inventory, column + row * 9 + 9, 53 + column * 18, 36 + row * 18));
		}
		// Hotbar slots 0 to 8 follow at menu indices 27 to 35.
		for (int column = 0; column < 9; column++) addSlot(new PlayerSlot(inventory, column, 53 + column * 18, 94));
		addSlot(new ResourceSlot(resources, 0, 5, 43));
		addSlot(new ResourceSlot(resources, 1, -22, 79));
		addSlot(new ResourceSlot(resources, 2, -22, 97));
		// Fuel slots are backed by their fuel block entities.
		for (int i = 0; i < view.fuels().size(); i++) {
			// session.fuelOwners() is read in step with view.fuels(), so it needs at least as many
			// entries.
			addSlot(new RemoteSlot(
				session == null ? new SimpleContainer(1) : session.fuelOwners().get(i), 0,
				0, 0, // Positioned later by reposition.
				view.fuels().get(i), 0, 0
			));
		}
		// Bind the menu to the storage and fuel owners.
		if (session != null) {
			ForeignBridges.of(session.choice().owner()).bind(this);
			for (final PWRFuelBlockEntity fuel : session.fuelOwners()) ForeignBridges.of(fuel).bind(this);
		}
	}

	public PWRMenuView view() { return view; }

	/** Applies a server view; it must keep the same generation, terminal, fuels and layout. */
	public void receiveView(final PWRMenuView replacement) {
		// A change to any of these would leave the slots already created pointing at the wrong
		// fuels or containers.
		if (replacement.generation() != view.generation() || !replacement.terminal().equals(view.terminal())
			|| !replacement.fuels().equals(view.fuels()) || !replacement.layout().equals(view.layout()))
			throw new IllegalArgumentException("PWR menu update attempted to replace bound slots");
		view = replacement;
	}

	/** Client-only: recomputes slot positions for the given projection. */
	public void reposition(final PWRTerminalLayout.View projection) {
		if (!inventory.player.level().isClientSide()) throw new IllegalStateException("PWR slot views can only resize on the client");
		// Slots are replaced in place, keeping their container, container index and menu index.
		for (int i = 0; i < slots.size(); i++) {
			final Slot old = slots.get(i);
			final Slot replacement;
			// Menu index i maps to fuel i - FUEL_START, the same order the constructor used.
			if (i >= FUEL_START) {
				final PWRMenuView.Fuel fuel = view.fuels().get(i - FUEL_START);
				// For example, rawX 10 at scale 1.5 gives 15 before left is subtracted; truncating
				// first would lose the fraction.
				final var rawX = projection.rawSlotX(fuel.x()) + 1;
				final var rawY = projection.rawSlotY(fuel.z()) + 1;
				// Scale before truncating.
				replacement = new RemoteSlot(old.container, old.getContainerSlot(), (int)(rawX * projection.scale()) - projection.left(),
					(int)(rawY * projection.scale()) - projection.top(), fuel, rawX, rawY);
			} else {
				final int x;
				final int y;
				// Player slots get the constructor's positions back; for example, i = 20 gives x =
				// 53 + 2 * 18 = 89 and y = 36 + 2 * 18 = 72.
				if (i < 27) {
					x = 53 + i % 9 * 18;
					y = 36 + i / 9 * 18;
				} else if (i < PLAYER_SLOTS) {
					x = 53 + (i - 27) * 18;
					y = 94;
				} else { x = i == PLAYER_SLOTS ? 5 : -22; y = i == PLAYER_SLOTS ? 43 : i == PLAYER_SLOTS + 1 ? 79 : 97; }
				// Only non-fuel slots are moved down by the projection's container offset; their x
				// stays fixed.
				final var me = y + projection.containerOffset();
				replacement = i < RESOURCE_START
					? new PlayerSlot(old.container, old.getContainerSlot(), x, me)
					: new ResourceSlot(old.container, old.getContainerSlot(), x, me);
			}
			// Keep the original menu index.
			replacement.index = old.index;
			slots.set(i, replacement);
		}
	}

	@Override
	protected boolean usableBy(final Player player) {
		final PWRTerminalBlockEntity terminal = blockEntity();
		// The player must be in the terminal's level and within interaction range 4 of it, and any
		// session must still match.
		return player.level() == terminal.getLevel()
			&& player.isWithinBlockInteractionRange(terminal.getBlockPos(), 4)
			// A present session must still match this terminal.
			&& (session == null || terminal.matches(session));
	}

	@Override
	public void removed(final Player player) {
		super.removed(player);
		if (session == null) return;
		// Unbinding mirrors the constructor, covering the storage owner and every fuel owner.
		ForeignBridges.of(session.choice().owner()).unbind(this);
		for (final PWRFuelBlockEntity fuel : session.fuelOwners()) ForeignBridges.of(fuel).unbind(this);
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index) {
		// Player stacks go only to fuel slots, never to resource slots, while resource and fuel
		// stacks go back to the player slots.
		return quickMove(player, index, false,
			stack -> index < RESOURCE_START
				? moveItemStackToFiltered(stack, FUEL_START, slots.size(), false)
				: moveItemStackToFiltered(stack, 0, RESOURCE_START, true));
	}

	@Override
	public void broadcastChanges() {
		super.broadcastChanges();
		// Menus without a session return here, so they never refresh or send views.
		if (session == null || !stillValid(inventory.player)) return;
		final var replacement = blockEntity().refresh(session);
		// An equal view leaves nothing to send; the cast when sending assumes a server player
		// whenever a session is bound.
		if (replacement.equals(view)) return;
		view = replacement;
		// Send the refreshed view only when it changed.
		PacketWire.sendTo(new PWRMenuViewPayload(containerId, view), (ServerPlayer)inventory.player);
	}

	/** Applies a terminal action on the server; returns whether it was accepted. */
	public boolean action(
		final PWRMenuActionPayload.Action action,
		final int index,
		final double value,
		final String key,
		final Player player
	) {
		// Every action is refused without a session, when the menu is not valid for the player,
		// during an open fuel transfer, or while the payload reports a failure in progress.
		if (session == null || !stillValid(player) || PWRFuelTransfer.transactionOpen()
			|| session.choice().payload().failureInProgress()) return false;
		final var payload = session.choice().payload();
		return switch (action) {
			case MASTER -> {
				// A formed reactor takes master through PWRControls; an unformed one stores the
				// value on the payload, which always succeeds.
				if (view.formed()) yield PWRControls.master(blockEntity(), value);
				else { payload.master(value); yield true; }
			}
			case DEMAND -> {
				// When unformed, only demand keys already present are updated, and unknown keys
				// return false.
				if (view.formed()) yield PWRControls.demand(blockEntity(), key, value);
				else if (payload.demands().containsKey(key)) { payload.demand(key, value); yield true; }
				else yield false;
			}
			case COMPRESSION -> payload.coolant.setCompression(index);
			case DRAIN -> payload.drainToResource(index);
			// Demands can be forgotten only while unformed.
			case REMOVE_DEMAND -> !view.formed() && payload.forgetDemand(key);
			case PAGE -> blockEntity().open(player, index);
		};
	}

	private static final class PlayerSlot extends Slot {
		PlayerSlot(final Container container, final int index, final int x, final int y) { super(container, index, x, y); }
		@Override public boolean isHighlightable() { return false; }
	}

	private static class ResourceSlot extends Slot {
		ResourceSlot(final Container container, final int index, final int x, final int y) { super(container, index, x, y); }
		@Override public boolean isHighlightable() { return false; }
		@Override public boolean mayPlace(final ItemStack stack) {
			// Both the platform's container-item check and the backing container's rule for this
			// slot must pass.
			return Platform.canFitInsideContainerItems(stack) && container.canPlaceItem(getContainerSlot(), stack);
		}
	}

	/** A fuel slot positioned from the fuel's grid position under the current projection. */
	public static final class RemoteSlot extends ResourceSlot {
		/**
		 * The fuel this slot was built for; reposition reads its grid x and z.
		 */
		public final PWRMenuView.Fuel fuel;
		/** Unscaled projected position. */
		public final int rawX;
		public final int rawY;
		RemoteSlot(
			final Container container,
			final int index,
			final int x,
			final int y,
			final PWRMenuView.Fuel fuel,
			final int rawX,
			final int rawY
		) { super(container, index, x, y); this.fuel = fuel; this.rawX = rawX; this.rawY = rawY; }
		@Override public boolean isHighlightable() { return false; }
	}
}
