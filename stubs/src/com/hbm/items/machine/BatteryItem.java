// Stand-in for the host mod (com.hbm): com.hbm.items.machine.BatteryItem, written from the addon's callers.
package com.hbm.items.machine;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** A battery: holds up to maxCharge HE (in the stack's custom data), charged and discharged at fixed rates. */
public class BatteryItem extends Item {
    protected final long maxCharge;
    protected final long chargeRate;
    protected final long dischargeRate;

    public BatteryItem(Item.Properties properties, long maxCharge, long chargeRate, long dischargeRate) {
        super(properties);
        this.maxCharge = maxCharge;
        this.chargeRate = chargeRate;
        this.dischargeRate = dischargeRate;
    }

    /** The charge of a new battery (full). */
    protected long defaultCharge() {
        return maxCharge;
    }

    public long getCharge(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getLongOr("charge", defaultCharge());
    }

    public void setCharge(ItemStack stack, long charge) {
        long clamped = Math.clamp(charge, 0, maxCharge);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putLong("charge", clamped));
    }

    /** An empty battery. */
    public ItemStack empty() {
        ItemStack stack = new ItemStack(this);
        setCharge(stack, 0);
        return stack;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return maxCharge == 0 ? 0 : (int) Math.round(13.0 * getCharge(stack) / maxCharge);
    }
}
