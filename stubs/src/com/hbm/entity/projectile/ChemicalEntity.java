// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.ChemicalEntity, written from the addon's callers.
package com.hbm.entity.projectile;

import com.hbm.entity.PlainEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A blob of sprayed fluid (chemical thrower): flies under gravity and splashes on what it hits. */
public class ChemicalEntity extends PlainEntity {
    private Fluid chemType = Fluids.EMPTY;

    public ChemicalEntity(EntityType<? extends ChemicalEntity> type, Level level) {
        super(type, level);
    }

    public Fluid getChemType() {
        return chemType;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        setDeltaMovement(getDeltaMovement().add(0, -0.03, 0));
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            setPos(hit.getLocation());
            onImpact(hit);
            return;
        }
        setPos(to);
        if (tickCount > 100) discard();
    }

    /** The blob splashes: it is used up. */
    protected void onImpact(HitResult hit) {
        discard();
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        chemType = BuiltInRegistries.FLUID.getValue(Identifier.parse(input.getStringOr("fluid", "minecraft:empty")));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putString("fluid", BuiltInRegistries.FLUID.getKey(chemType).toString());
    }
}
