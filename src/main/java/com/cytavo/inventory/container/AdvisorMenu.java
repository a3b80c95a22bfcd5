/*
 * Keeps an advisor view for a player. The server pushes the revision and history to the client
 * through AdvisorViewPayload, and the client stores them with receive for the screen to read. The
 * server instance is tied to the exact stack in the main hand; the client instance is tied to
 * none.
 */
package com.cytavo.inventory.container;

import com.hbm.packet.PacketWire;
import com.cytavo.extprop.AdvisorPlayerState;
import com.cytavo.items.CursedItems;
import com.cytavo.items.special.Advisor;
import com.cytavo.items.special.AdvisorHistoryEntry;
import com.cytavo.packet.AdvisorViewPayload;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class AdvisorMenu extends AbstractContainerMenu {
	private final @Nullable ItemStack bound;
	/**
	 * A value of -1 means nothing has been sent yet; sendView compares this field with the
	 * player's revision to skip sending an unchanged view.
	 */
	private long sent = -1;
	private long revision = -1;
	private List<AdvisorHistoryEntry> history = List.of();

	public AdvisorMenu(int id, Inventory inventory) {
		super(CursedMenus.ADVISOR.get(), id);
		this.bound = null;
	}

	/**
	 * This server constructor binds the menu to the main-hand stack object. The client constructor
	 * leaves it null, which makes stillValid always true.
	 */
	public AdvisorMenu(int id, Inventory inventory, boolean server) {
		super(CursedMenus.ADVISOR.get(), id);
		this.bound = inventory.player.getMainHandItem();
	}

	public long revision() {
		return this.revision;
	}

	public List<AdvisorHistoryEntry> history() {
		return this.history;
	}

	public void receive(long revision, List<AdvisorHistoryEntry> history) {
		this.revision = revision;
		// List.copyOf stores an unmodifiable copy, so later changes to the caller's list do not
		// show here.
		this.history = List.copyOf(history);
	}

	public void sendView(ServerPlayer player) {
		AdvisorPlayerState state = (AdvisorPlayerState) player;
		if (this.sent == state.advisor$revision()) return;
		this.sent = state.advisor$revision();
		PacketWire.sendTo(new AdvisorViewPayload(this.containerId, this.sent, state.advisor$history()), player);
	}

	public void dismiss(ServerPlayer player, long revision, long id) {
		if (!this.stillValid(player) || player.isSpectator()) return;
		player.advisor$dismiss(revision, id);
		// Clearing sent makes the sendView below compare against -1, so the updated history goes
		// out unless the revision is itself -1.
		this.sent = -1;
		this.sendView(player);
	}

	@Override
	public boolean stillValid(Player player) {
		// Compares by reference, so swapping in an equal but different stack closes the menu, as
		// does the bound stack no longer being the advisor item.
		return this.bound == null || player.getMainHandItem() == this.bound && this.bound.is(CursedItems.ADVISOR.get());
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return ItemStack.EMPTY;
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		if (player instanceof ServerPlayer server) Advisor.cover(server, false);
	}
}
