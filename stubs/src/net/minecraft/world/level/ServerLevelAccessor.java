// Stand-in for Minecraft: net.minecraft.world.level.ServerLevelAccessor, written from the addon's callers.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

/** A level accessor that knows its server level. */
public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
