// Stand-in for Minecraft: net.minecraft.world.entity.monster.Monster, written from the addon's callers.
package net.minecraft.world.entity.monster;

public class Monster {
}
