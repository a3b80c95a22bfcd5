// Stand-in for Minecraft: net.minecraft.world.entity.LinearInterpolationHandler, written from the addon's callers.
package net.minecraft.world.entity;

public class LinearInterpolationHandler {
}
