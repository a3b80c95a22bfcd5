// Stand-in for Minecraft: net.minecraft.world.item.equipment.Equippable, written from the addon's callers.
package net.minecraft.world.item.equipment;

public class Equippable {
}
