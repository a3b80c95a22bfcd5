// Stand-in for Minecraft: net.minecraft.world.level.Explosion, written from the addon's callers.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** An explosion as blocks and entities see it. */
public interface Explosion {
    ServerLevel level();

    Vec3 center();

    float radius();

    /** The entity that exploded (a TNT, a creeper), or null. */
    Entity getDirectSourceEntity();

    BlockInteraction getBlockInteraction();

    /** What the explosion does to blocks. */
    enum BlockInteraction {
        /**
         * Minecraft also has DESTROY_WITH_DECAY and TRIGGER_BLOCK.
         */
        KEEP,
        DESTROY
    }
}
