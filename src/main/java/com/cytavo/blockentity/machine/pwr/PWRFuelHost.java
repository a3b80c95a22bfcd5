/*
 * Gives read access to the fuel stack a host holds.
 */
package com.cytavo.blockentity.machine.pwr;

import net.minecraft.world.item.ItemStack;

interface PWRFuelHost {
    ItemStack pwrFuel();
}
