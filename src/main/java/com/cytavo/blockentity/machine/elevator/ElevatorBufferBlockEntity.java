/*
 * Keeps a client-side cache of the elevator cabin nearest above this buffer block. On each
 * tickClient call it scans a column one block wide and 50 blocks tall, starting at the block, and
 * stores the lowest matching cabin. cabin() returns that cache.
 */
package com.cytavo.blockentity.machine.elevator;

import com.hbm.blockentity.BlockEntityTicks;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.entity.logic.ElevatorCabinEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public final class ElevatorBufferBlockEntity extends BlockEntity implements BlockEntityTicks {
    /**
     * Written only by tickClient and read through cabin(). It is null when the last scan found no
     * cabin.
     */
    private volatile @Nullable ElevatorCabinEntity cabin;

    public ElevatorBufferBlockEntity(BlockPos position,BlockState state) {
        super(CursedBlockEntities.ELEVATOR_BUFFER.get(),position,state);
    }

    public @Nullable ElevatorCabinEntity cabin() {
        var c = cabin;
        // A cabin removed since the last scan is hidden here, because the cache itself only
        // changes on the next tickClient.
        return c == null || c.isRemoved() ? null : c;
    }

    @Override
    public void tickClient() {
        double best = Double.POSITIVE_INFINITY;
        ElevatorCabinEntity found = null;
        AABB search = new AABB(worldPosition.getX(),worldPosition.getY(),worldPosition.getZ(),worldPosition.getX() + 1,worldPosition.getY() + 50,worldPosition.getZ() + 1);
        for (ElevatorCabinEntity candidate : level.getEntitiesOfClass(ElevatorCabinEntity.class,search)) {
            // Keeps cabins whose X and Z lie strictly within half a block of the cell's centre and
            // whose Y is not below the block. A cabin at x+0.5 passes; one at x+1.0 does not.
            if (Math.abs(candidate.getX() - (worldPosition.getX() + 0.5)) >= 0.5 || Math.abs(candidate.getZ() - (worldPosition.getZ() + 0.5)) >= 0.5 || candidate.getY() < worldPosition.getY())
                continue;
            double height = candidate.getY() - worldPosition.getY();
            // The smallest height wins, so the nearest cabin above is kept. When nothing matches,
            // found stays null and the cache is cleared.
            if (height < best) {
                best = height;
                found = candidate;
            }
        }
        cabin = found;
    }
}
