// Stand-in for Minecraft: net.minecraft.world.TickRateManager, written from the addon's callers.
package net.minecraft.world;

import net.minecraft.world.entity.Entity;

/** Whether the game runs or is frozen (/tick freeze); there is no /tick here, so it always runs. */
public class TickRateManager {
    public boolean isFrozen() {
        return false;
    }

    public boolean runsNormally() {
        return true;
    }

    /** Frozen games stop every entity but players; never here. */
    public boolean isEntityFrozen(Entity entity) {
        return false;
    }
}
