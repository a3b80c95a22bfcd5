// Stand-in for Minecraft: net.minecraft.world.TickRateManager, written from the addon's callers.
package net.minecraft.world;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Whether the game runs or is frozen (/tick freeze); it runs until frozen. */
public class TickRateManager {
    private boolean frozen;

    public boolean isFrozen() {
        return frozen;
    }

    /** Freezes or unfreezes the game (/tick freeze, /tick unfreeze). */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean runsNormally() {
        return !frozen;
    }

    /** Frozen games stop every entity but players. */
    public boolean isEntityFrozen(Entity entity) {
        // A mob ridden by a player freezes too; the game spares entities with player passengers.
        return frozen && !(entity instanceof Player);
    }
}
