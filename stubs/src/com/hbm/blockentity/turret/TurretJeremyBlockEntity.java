// Stand-in for the host mod (com.hbm): com.hbm.blockentity.turret.TurretJeremyBlockEntity, written from the addon's callers.
package com.hbm.blockentity.turret;

import com.hbm.items.weapon.sedna.BulletConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The Jeremy artillery turret: long range, slow fire. */
public class TurretJeremyBlockEntity extends TurretBaseNTBlockEntity {
    private static final BulletConfig BULLET = new BulletConfig();

    public TurretJeremyBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 80.0, 40, BULLET);
    }

    protected void updateFiringTick() {
        BulletConfig config = getFirstConfigLoaded();
        if (config != null) fire(config);
    }
}
