// Stand-in for Minecraft: net.minecraft.world.entity.monster.Enderman, written from the addon's callers.
package net.minecraft.world.entity.monster;

public class Enderman {
}
