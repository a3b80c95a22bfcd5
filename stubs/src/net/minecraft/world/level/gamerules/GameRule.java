// Stand-in for Minecraft: net.minecraft.world.level.gamerules.GameRule, written from the addon's callers.
package net.minecraft.world.level.gamerules;

/** A named game rule and its default value. */
public record GameRule<T>(String id, T defaultValue) {
}
