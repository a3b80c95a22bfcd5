// Stand-in for the host mod (com.hbm): com.hbm.items.machine.upgrade.MachineUpgradeItem, written from the addon's callers.
package com.hbm.items.machine.upgrade;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** A machine upgrade of a type and tier, with its lore lines. */
public class MachineUpgradeItem extends Item {
    public final UpgradeType type;
    public final int tier;
    private final List<Component> lore;

    public MachineUpgradeItem(Item.Properties properties, UpgradeType type, int tier, Component[] lore) {
        super(properties);
        this.type = type;
        this.tier = tier;
        this.lore = List.of(lore);
    }

    /** An upgrade without a type of its own (special upgrades). */
    public MachineUpgradeItem(Item.Properties properties, Component[] lore) {
        this(properties, null, 0, lore);
    }

    public static boolean isUpgrade(ItemStack stack) {
        return stack.getItem() instanceof MachineUpgradeItem;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> adder, TooltipFlag flag) {
        lore.forEach(adder);
    }
}
