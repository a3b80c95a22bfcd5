// Stand-in for Minecraft: net.minecraft.world.inventory.MenuType, written from the addon's callers.
package net.minecraft.world.inventory;

public class MenuType<T> {
}
