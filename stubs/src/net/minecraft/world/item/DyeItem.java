// Stand-in for Minecraft: net.minecraft.world.item.DyeItem, written from the addon's callers.
package net.minecraft.world.item;

public class DyeItem extends Item {
    public DyeItem(Properties properties) {
        super(properties);
    }
}
