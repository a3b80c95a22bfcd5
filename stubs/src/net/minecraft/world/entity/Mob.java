// Stand-in for Minecraft: net.minecraft.world.entity.Mob, written from the addon's callers.
package net.minecraft.world.entity;

public class Mob {
}
