// Stand-in for Minecraft: net.minecraft.world.inventory.Slot, written from the addon's callers.
package net.minecraft.world.inventory;

public class Slot {
}
