// Stand-in for Minecraft: net.minecraft.world.entity.LivingEntity, written from the addon's callers.
package net.minecraft.world.entity;

public class LivingEntity {
}
