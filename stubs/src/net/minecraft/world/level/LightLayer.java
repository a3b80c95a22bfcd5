// Stand-in for Minecraft: net.minecraft.world.level.LightLayer, written from the addon's callers.
package net.minecraft.world.level;

/** Which light is asked for; only sky light is. */
public enum LightLayer {
    SKY
}
