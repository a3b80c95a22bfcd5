// Stand-in for Minecraft: net.minecraft.world.level.gamerules.GameRules, written from the addon's callers.
package net.minecraft.world.level.gamerules;

public class GameRules {
}
