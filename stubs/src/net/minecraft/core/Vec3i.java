// Stand-in for Minecraft: net.minecraft.core.Vec3i, written from the addon's callers.
package net.minecraft.core;

public class Vec3i {
}
