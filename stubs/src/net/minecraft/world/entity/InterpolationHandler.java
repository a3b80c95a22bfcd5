// Stand-in for Minecraft: net.minecraft.world.entity.InterpolationHandler, written from the addon's callers.
package net.minecraft.world.entity;

public class InterpolationHandler {
}
