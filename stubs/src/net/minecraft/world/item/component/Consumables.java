// Stand-in for Minecraft: net.minecraft.world.item.component.Consumables, written from the addon's callers.
package net.minecraft.world.item.component;

public class Consumables {
}
