// Stand-in for the host mod (com.hbm): com.hbm.items.machine.RBMKRodItem, written from the addon's callers.
package com.hbm.items.machine;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * An RBMK fuel rod. Its state is in the stack's custom data: yield (fuel left), xenon poison, hull and core
 * heat; enrichment is the share of the yield left.
 */
public class RBMKRodItem extends Item {
    public final double meltingPoint;
    public final double yield;

    public RBMKRodItem(Item.Properties properties, double yield, double meltingPoint) {
        super(properties);
        this.yield = yield;
        this.meltingPoint = meltingPoint;
    }

    private static CompoundTag data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /** The share of the fuel left, 0 to 1. */
    public static double getEnrichment(ItemStack stack) {
        if (!(stack.getItem() instanceof RBMKRodItem rod) || rod.yield <= 0) return 0;
        return data(stack).getDoubleOr("yield", rod.yield) / rod.yield;
    }

    /** Xenon poison, 0 to 100. */
    public static double getPoison(ItemStack stack) {
        return data(stack).getDoubleOr("xenon", 0);
    }

    public static double getHullHeat(ItemStack stack) {
        return data(stack).getDoubleOr("hullHeat", 20);
    }

    public static double getCoreHeat(ItemStack stack) {
        return data(stack).getDoubleOr("coreHeat", 20);
    }
}
