// Stand-in for the host mod (com.hbm): com.hbm.interfaces.TriggerHandler, written from the addon's callers.
package com.hbm.interfaces;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** A block that can be set off remotely (detonators, designators). */
public interface TriggerHandler {
    TriggerResult trigger(Level level, BlockPos pos, @Nullable Entity detonator);
}
