// Stand-in for the host mod (com.hbm): com.hbm.interfaces.ToolInteractionHandler, written from the addon's callers.
package com.hbm.interfaces;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** A block that reacts to being used with a tool; true when the use did something. */
public interface ToolInteractionHandler {
    boolean onToolUse(Level level, Player player, BlockPos pos, @Nullable Direction side, Vec3 hit, ToolType tool);
}
