/*
 * A classic fluid block with a pale fog colour that sets every entity inside it alight for three
 * seconds.
 */
package com.cytavo.blocks.fluid;

import com.hbm.blocks.fluid.ClassicFluid;
import com.hbm.blocks.fluid.ClassicFluidBlock;
import com.cytavo.inventory.fluid.CursedImmersionFluid;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class CursedFluorideBlock extends ClassicFluidBlock implements CursedImmersionFluid {
    private static final Vec3 FOG = new Vec3(
            0.851,
            0.867,
            0.765
    );

    public CursedFluorideBlock(ClassicFluid fluid, BlockBehaviour.Properties properties) { super(fluid, properties); }
    @Override public Vec3 immersionFogColor() { return FOG; }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        // This runs on both client and server for any entity, with no exemption for creative or
        // spectator players. It repeats on every call while the entity stays inside.
        entity.igniteForSeconds(3.0F);
    }
}
