/*
 * Keeps a rifle's live state on the ItemStack object itself, reached by casting the stack to
 * AMRifleTickState, and moves that state between the stack's STATE data component and network
 * payloads. enter seeds the live state once from persisted data. publish, menu and startTracking
 * send it to the holder, to open menus and to watching players. forSave and transferView carry it
 * across stack copies.
 */
package com.cytavo.items.weapon;

import com.hbm.packet.PacketWire;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.packet.AMRifleMenuStatePayload;
import com.cytavo.packet.AMRifleStatePayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class AMRifleTicks {

	private AMRifleTicks() {
	}

	/**
	 * Casting through Object lets the compiler accept the cast; it succeeds at runtime only if the
	 * stack instance implements AMRifleTickState.
	 */
	public static AMRifleTickState carrier(ItemStack stack) {
		return (AMRifleTickState)(Object)stack;
	}

	public static AMRifleState state(ItemStack stack) {
		AMRifleTickState carrier = carrier(stack);
		// Before enter has run, reads fall back to the persisted component.
		return carrier.cytavo$amInitialized() ? carrier.cytavo$amState() : AMRifleContent.persisted(stack);
	}

	public static void state(ItemStack stack, AMRifleState state) {
		carrier(stack).cytavo$amState(state);
	}

	public static AMRifleLock lock(ItemStack stack) {
		return carrier(stack).cytavo$amLock();
	}

	public static void lock(ItemStack stack, AMRifleLock lock) {
		carrier(stack).cytavo$amLock(lock);
	}

	public static void enter(ItemStack stack, ServerLevel level) {
		AMRifleTickState carrier = carrier(stack);
		if (carrier.cytavo$amInitialized())
			return;
		AMRifleState state = AMRifleContent.persisted(stack);
		if (!state.hasSoundId())
			state = state.sound(level.getRandom().nextLong());
		carrier.cytavo$amState(state);
		stack.set(CursedDataComponents.STATE.get(), state.baseline());
	}

	public static ItemStack forSave(ItemStack stored, ItemStack source) {
		if (!(source.getItem() instanceof AMRifleItem))
			return stored;
		AMRifleTickState carrier = carrier(source);
		AMRifleView view = carrier.cytavo$amView();
		if (!carrier.cytavo$amInitialized() && view == null)
			return stored;
		AMRifleState state = carrier.cytavo$amInitialized() ? carrier.cytavo$amState() : view.state();
		// Copying when both arguments are one object keeps the frozen write and the reset below
		// off the live source stack.
		if (stored == source)
			stored = source.copy();
		stored.set(CursedDataComponents.STATE.get(), state.frozen());
		carrier(stored).cytavo$amReset();
		return stored;
	}

	public static void transferView(ItemStack previous, ItemStack replacement) {
		AMRifleView view = carrier(previous).cytavo$amView();
		if (view == null || !(replacement.getItem() instanceof AMRifleItem) || carrier(replacement).cytavo$amView() != null)
			return;
		// The view moves only to a rifle with no view of its own whose persisted state equals its
		// baseline and whose sound id matches the view's.
		AMRifleState identity = AMRifleContent.persisted(replacement);
		if (!identity.equals(identity.baseline()))
			return;
		if (identity.hasSoundId() && identity.soundId() == view.state().soundId())
			carrier(replacement).cytavo$amView(view);
	}

	public static void publish(ItemStack stack, LivingEntity entity, @Nullable EquipmentSlot equipment) {
		AMRifleTickState carrier = carrier(stack);
		AMRifleState state = carrier.cytavo$amState();
		int slot = -1;
		int equip = equipment == null ? -1 : equipment.ordinal();
		long binding;
		if (entity instanceof ServerPlayer player) {
			if (equipment == EquipmentSlot.MAINHAND)
				slot = player.getInventory().getSelectedSlot();
			else if (equipment == null) for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
				if (player.getInventory().getItem(i) == stack) {
					slot = i;
					break;
				}
			}
			if (slot < 0 && equipment == null)
				throw new IllegalStateException("AM rifle tick has no physical player slot");
			// Entity id fills the high 32 bits, slot+1 starts at bit 8 and equip+1 takes the low 8
			// bits: entity 7 in hotbar slot 3 with equipment ordinal 0 gives (7<<32)|(4<<8)|1.
			binding = ((long)entity.getId() << 32) | ((long)(slot + 1) << 8) | (equip + 1L);
		} else {
			binding = ((long)entity.getId() << 32) | (equip + 1L);
		}
		boolean rebound = binding != carrier.cytavo$amBinding();
		// While phase or fan is nonzero, every call sends a payload; otherwise only a new binding
		// or the dirty flag triggers one.
		if (!rebound && !carrier.cytavo$amDirty() && state.phase() == 0 && state.fan() == 0)
			return;
		if (entity instanceof ServerPlayer player) {
			// Flushing pending container changes first puts the slot contents ahead of the state
			// payload.
			if (rebound)
				player.containerMenu.broadcastChanges();
			PacketWire.sendTo(new AMRifleStatePayload(entity.getId(), slot, equip, state, carrier.cytavo$amLock()), player);
		}
		if (equipment != null && entity.getItemBySlot(equipment) == stack)
			PacketWire.sendToAllTracking(
					new AMRifleStatePayload(entity.getId(), -1, equip, state, carrier.cytavo$amLock()),
					entity);
		carrier.cytavo$amBinding(binding);
		// A rebound into an equipment slot leaves the dirty flag as it was, so a dirty stack is
		// published again on the next call.
		if (!rebound || equipment == null)
			carrier.cytavo$amClean();
	}

	public static void menu(ServerPlayer player, AbstractContainerMenu menu) {
		AMRifleMenuCarrier snapshots = (AMRifleMenuCarrier)menu;
		boolean flushed = false;
		// Index -1 stands for the cursor stack; slots backed by the player's own inventory are
		// skipped.
		for (int index = -1; index < menu.slots.size(); index++) {
			if (index >= 0 && menu.getSlot(index).container == player.getInventory())
				continue;
			ItemStack stack = index < 0 ? menu.getCarried() : menu.getSlot(index).getItem();
			if (!(stack.getItem() instanceof AMRifleItem)) {
				snapshots.cytavo$amMenuClear(index);
				continue;
			}
			AMRifleTickState carrier = carrier(stack);
			if (!carrier.cytavo$amInitialized()) {
				snapshots.cytavo$amMenuClear(index);
				continue;
			}
			AMRifleState state = carrier.cytavo$amState().frozen();
			// A payload goes out only when that index's snapshot changed, and the menu is flushed
			// at most once per call, before the first payload.
			if (!snapshots.cytavo$amMenuChanged(index, stack, state))
				continue;
			if (!flushed) {
				menu.broadcastChanges();
				flushed = true;
			}
			PacketWire.sendTo(new AMRifleMenuStatePayload(menu.containerId, index, state), player);
			// Zeroing the binding makes the next publish see a rebound whenever its packed binding
			// is nonzero.
			carrier.cytavo$amBinding(0L);
		}
	}

	public static void startTracking(Entity tracked, ServerPlayer viewer) {
		if (!(tracked instanceof LivingEntity living))
			return;
		for (EquipmentSlot equipment : EquipmentSlot.values()) {
			ItemStack stack = living.getItemBySlot(equipment);
			if (!(stack.getItem() instanceof AMRifleItem))
				continue;
			AMRifleState state = state(stack);
			// An uninitialized stack reports its persisted data here; stacks without a sound id
			// are not sent.
			if (state.hasSoundId())
				PacketWire.sendTo(
						new AMRifleStatePayload(tracked.getId(), -1, equipment.ordinal(), state, lock(stack)),
						viewer);
		}
	}
}
