// Stand-in for Minecraft: net.minecraft.world.entity.player.Inventory, written from the addon's callers.
package net.minecraft.world.entity.player;

public class Inventory {
}
