/*
 * Per-slot rifle menu tracking: a change check taking a stack and state, a single-slot clear, and
 * a full reset.
 */
package com.cytavo.items.weapon;

import net.minecraft.world.item.ItemStack;

public interface AMRifleMenuCarrier {
    boolean cytavo$amMenuChanged(int slot, ItemStack service, AMRifleState state);
    void cytavo$amMenuClear(int slot);
    void cytavo$amMenuReset();
}
