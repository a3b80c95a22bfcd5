// Stand-in for Minecraft: net.minecraft.world.entity.player.Player, written from the addon's callers.
package net.minecraft.world.entity.player;

public class Player {
}
