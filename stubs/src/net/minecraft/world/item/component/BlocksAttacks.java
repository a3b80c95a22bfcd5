// Stand-in for Minecraft: net.minecraft.world.item.component.BlocksAttacks, written from the addon's callers.
package net.minecraft.world.item.component;

public class BlocksAttacks {
    public static class DamageReduction {
    }
    public static class ItemDamageFunction {
    }
}
