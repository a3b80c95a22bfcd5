// Stand-in for Minecraft: net.minecraft.world.entity.player.Abilities, written from the addon's callers.
package net.minecraft.world.entity.player;

/** What a player may do: take no damage, fly, build instantly. */
public class Abilities {
    /**
     * Minecraft's class also has mayBuild and flying and walking speeds.
     */
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
}
