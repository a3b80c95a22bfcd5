// Stand-in for the host mod (com.hbm): com.hbm.items.machine.RTGPelletItem, written from the addon's callers.
package com.hbm.items.machine;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;

/**
 * An RTG pellet: gives heat; a decaying pellet has a lifespan (ticks, counted down in the stack's custom
 * data) and a half-life, and at the end of its life becomes its decay item. The half-life is handed in
 * in years and read back in ticks, a year being 365 Minecraft days of 24000 ticks.
 */
public class RTGPelletItem extends Item {
    private final int heat;
    private ItemLike decayItem;
    private long maxLifespan;
    private long halfLife;

    public RTGPelletItem(Item.Properties properties, int heat) {
        super(properties);
        this.heat = heat;
    }

    /** Ticks in a year: 365 days of 24000 ticks. */
    public static final long TICKS_PER_YEAR = 365L * 24000L;

    /** Makes the pellet decay: over lifespan ticks into the decay item (null: into nothing), with a half-life in years. */
    public RTGPelletItem setDecays(ItemLike decayItem, long lifespan, double halfLifeYears) {
        this.decayItem = decayItem;
        this.maxLifespan = lifespan;
        this.halfLife = Math.round(halfLifeYears * TICKS_PER_YEAR);
        return this;
    }

    /** The pellet's full heat (the same with or without decay). */
    public int getHeat(boolean decays) {
        return heat;
    }

    public short power(ItemStack stack, RtgFuelHandler policy) {
        return (short) getHeat(policy.decays());
    }

    public long getMaxLifespan() {
        return maxLifespan;
    }

    /** The half-life in ticks. */
    public long getHalfLife() {
        return halfLife;
    }

    public long getLifespan(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getLongOr("lifespan", maxLifespan);
    }

    /** What the pellet becomes at the end of its life (empty for nothing). */
    public ItemStack getDecayItem() {
        return decayItem == null ? ItemStack.EMPTY : new ItemStack(decayItem);
    }

    /** One tick of decay: the same stack with less life, or its decay item once its life is over. */
    public static ItemStack handleDecay(ItemStack stack, RTGPelletItem pellet) {
        if (pellet.maxLifespan <= 0 || !RtgFuelHandler.current().decays()) return stack;
        long left = pellet.getLifespan(stack) - 1;
        if (left <= 0) return pellet.getDecayItem();
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putLong("lifespan", left));
        return stack;
    }
}
