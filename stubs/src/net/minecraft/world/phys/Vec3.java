// Stand-in for Minecraft: net.minecraft.world.phys.Vec3, written from the addon's callers.
package net.minecraft.world.phys;

public class Vec3 {
}
