/*
 * Supplies the control position and world by casting the implementer to a block entity, so
 * implementing it on any other class throws ClassCastException on either call.
 */
package com.cytavo.control.endpoint;

import com.cytavo.control.ControlProvider;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A {@link ControlProvider} that is a block entity.
 */
public interface BlockEntityControllable extends ControlProvider {

    @Override
    default BlockPos getControlPos() {
        return ((BlockEntity) this).getBlockPos();
    }

    @Override
    default Level getControlWorld() {
        return ((BlockEntity) this).getLevel();
    }
}
