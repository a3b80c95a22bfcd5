/*
 * A classic fluid block with a light blue fog that chills and damages living entities inside it.
 * It applies a frigid effect and cryo damage on the server each time entityInside runs.
 */
package com.cytavo.blocks.fluid;

import com.hbm.blocks.fluid.ClassicFluid;
import com.hbm.blocks.fluid.ClassicFluidBlock;
import com.cytavo.inventory.fluid.CursedImmersionFluid;
import com.cytavo.lib.CursedDamageTypes;
import com.cytavo.potion.CursedEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class CursedLoxBlock extends ClassicFluidBlock implements CursedImmersionFluid {
    private static final Vec3 FOG = new Vec3(
            0.502,
            0.859,
            1.0
    );

    public CursedLoxBlock(ClassicFluid fluid, BlockBehaviour.Properties properties) { super(fluid, properties); }
    @Override public Vec3 immersionFogColor() { return FOG; }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        // Non-living entities and client calls return at once, so only the server applies effects
        // and damage.
        if (level.isClientSide() || !(entity instanceof LivingEntity living)) return;
        // 200 ticks is ten seconds, and amplifier 1 is the effect's second level. The effect is
        // renewed on every call while the entity stays submerged.
        living.addEffect(new MobEffectInstance(CursedEffects.frigid(), 200, 1));
        // One point of cryo damage per call. There is no creative or spectator check here, unlike
        // the finite fluids.
        living.hurt(CursedDamageTypes.cryo(level), 1.0F);
    }
}
