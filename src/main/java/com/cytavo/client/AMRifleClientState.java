/*
 * Keeps the client's copy of each AM rifle's live state as an AMRifleView attached to the item
 * stack. The two packet handlers find the stack the server named: an inventory or equipment slot
 * for entity packets, a menu slot or the cursor for menu packets. A view is stored only if that
 * stack is still a rifle with the same sound id. state and lock read the view back; state falls
 * back to the persisted data and freezes any view not refreshed on the current game tick.
 */
package com.cytavo.client;

import com.cytavo.items.weapon.AMRifleContent;
import com.cytavo.items.weapon.AMRifleItem;
import com.cytavo.items.weapon.AMRifleLock;
import com.cytavo.items.weapon.AMRifleState;
import com.cytavo.items.weapon.AMRifleTicks;
import com.cytavo.items.weapon.AMRifleView;
import com.cytavo.packet.AMRifleMenuStatePayload;
import com.cytavo.packet.AMRifleStatePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** Client view of AM rifle state; accepts only the slot referenced by each packet. */
public final class AMRifleClientState {

	private AMRifleClientState() {
	}

	public static void receive(AMRifleStatePayload message) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}
		Entity entity = minecraft.level.getEntity(message.entityId);
		if (!(entity instanceof LivingEntity livingEntity)) {
			return;
		}
		ItemStack stack;
		// The inventory slot is used only when the packet targets the local player; any other
		// entity, or a negative inventory slot, falls through to the equipment slot.
		if (entity == minecraft.player && message.inventorySlot >= 0) {
			if (message.inventorySlot >= minecraft.player.getInventory().getContainerSize()) {
				throw new IllegalArgumentException("Invalid AM rifle inventory slot " + message.inventorySlot);
			}
			stack = minecraft.player.getInventory().getItem(message.inventorySlot);
		} else if (message.equipmentSlot >= 0) {
			stack = livingEntity.getItemBySlot(EquipmentSlot.values()[message.equipmentSlot]);
		} else {
			return;
		}
		if (!(stack.getItem() instanceof AMRifleItem)) {
			return;
		}
		AMRifleState identity = AMRifleContent.persisted(stack);
		// The sound id ties the packet to one rifle, so state is dropped if the slot now holds a
		// different rifle or one without an id.
		if (!identity.hasSoundId() || identity.soundId() != message.state.soundId()) {
			return;
		}
		// The receive tick is recorded so state() can tell whether the view is fresh.
		AMRifleTicks.carrier(stack).cytavo$amView(new AMRifleView(message.state, message.lock, minecraft.level.getGameTime()));
	}

	/** Returns live state but freezes it whenever no fresh packet has reached the current tick. */
	public static AMRifleState state(ItemStack stack) {
		AMRifleView view = AMRifleTicks.carrier(stack).cytavo$amView();
		if (view == null) {
			return AMRifleContent.persisted(stack).frozen();
		}
		ClientLevel level = Minecraft.getInstance().level;
		// Example: a view stored at game time 500 is returned live while the level reads 500; at
		// 501, with no newer packet, its frozen copy is returned.
		return level != null && level.getGameTime() == view.tick() ? view.state() : view.state().frozen();
	}

	/** Accepts state for a rifle in a slot of the open menu, or the one carried by the cursor. */
	public static void receiveMenu(AMRifleMenuStatePayload message) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null) {
			return;
		}
		AbstractContainerMenu menu = minecraft.player.containerMenu;
		if (menu.containerId != message.menuId) {
			return;
		}
		// A negative slot index means the stack carried by the cursor.
		ItemStack stack = message.slotIndex < 0 ? menu.getCarried() : menu.getSlot(message.slotIndex).getItem();
		if (!(stack.getItem() instanceof AMRifleItem)) {
			return;
		}
		AMRifleState identity = AMRifleContent.persisted(stack);
		if (!identity.hasSoundId() || identity.soundId() != message.state.soundId()) {
			return;
		}
		// Menu packets carry no lock, so this view always holds AMRifleLock.NONE, replacing any
		// lock from an earlier entity packet.
		AMRifleTicks.carrier(stack).cytavo$amView(
				new AMRifleView(message.state, AMRifleLock.NONE, minecraft.level.getGameTime()));
	}

	public static AMRifleLock lock(ItemStack stack) {
		AMRifleView view = AMRifleTicks.carrier(stack).cytavo$amView();
		return view == null ? AMRifleLock.NONE : view.lock();
	}
}
