// Stand-in for the host mod (com.hbm): com.hbm.blockentity.turret.TurretChekhovBlockEntity, written from the addon's callers.
package com.hbm.blockentity.turret;

import com.hbm.items.weapon.sedna.BulletConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The Chekhov machine-gun turret: short range, fast fire. */
public class TurretChekhovBlockEntity extends TurretBaseNTBlockEntity {
    private static final BulletConfig BULLET = new BulletConfig();

    public TurretChekhovBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 32.0, 2, BULLET);
    }

    protected void updateFiringTick() {
        BulletConfig config = getFirstConfigLoaded();
        if (config != null) fire(config);
    }
}
