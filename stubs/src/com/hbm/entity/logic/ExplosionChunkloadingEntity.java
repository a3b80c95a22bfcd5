// Stand-in for the host mod (com.hbm): com.hbm.entity.logic.ExplosionChunkloadingEntity, written from the addon's callers.
package com.hbm.entity.logic;

import com.hbm.entity.PlainEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** An invisible explosion driver that keeps the chunk it stands in loaded while it works. */
public abstract class ExplosionChunkloadingEntity extends PlainEntity {
    protected ExplosionChunkloadingEntity(EntityType<? extends ExplosionChunkloadingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel level) level.getChunk(blockPosition());
    }
}
