// Stand-in for the host mod (com.hbm): com.hbm.entity.missile.Missile, written from the addon's callers.
package com.hbm.entity.missile;

import com.hbm.util.ChunkUtil;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A ballistic missile: climbs, then flies towards its target and comes down on it; the block it hits
 * sets off its warhead. Being shot down (killMissile) just destroys it.
 */
public abstract class Missile extends Entity {
    public int targetX;
    public int targetZ;

    protected Missile(EntityType<? extends Missile> type, Level level) {
        super(type, level);
    }

    /** The yaw to draw the missile at, interpolated between the last two ticks (degrees). */
    public float viewYaw(float partialTick) {
        return yRotO + (getYRot() - yRotO) * partialTick;
    }

    /** The pitch to draw the missile at, interpolated between the last two ticks (degrees). */
    public float viewPitch(float partialTick) {
        return xRotO + (getXRot() - xRotO) * partialTick;
    }

    /** The item the missile is made from. */
    public abstract Item missileItem();

    /** Sets the warhead off at the hit. */
    public abstract void detonate(BlockHitResult hit);

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) fly();
    }

    /** One tick of flight: steer towards the target, keep the chunk loaded, move, and detonate on a hit. */
    protected void fly() {
        Vec3 to = new Vec3(targetX + 0.5 - getX(), 0, targetZ + 0.5 - getZ());
        double distance = to.length();
        double climb = distance > 30 ? 0.5 : -1.5;
        Vec3 motion = distance > 0 ? to.normalize().scale(Math.min(distance, 2.0)).add(0, climb, 0) : new Vec3(0, -1.5, 0);
        setDeltaMovement(motion);
        ChunkUtil.holdOwnChunk(this);
        Vec3 from = position();
        Vec3 next = from.add(motion);
        BlockHitResult hit = level().clip(new ClipContext(from, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() == HitResult.Type.BLOCK) {
            setPos(hit.getLocation());
            onFlightImpact(hit);
            return;
        }
        move(MoverType.SELF, motion);
    }

    protected void onFlightImpact(BlockHitResult hit) {
        detonate(hit);
        discard();
    }

    /** The missile is shot down: it is gone without setting the warhead off. */
    protected void killMissile() {
        if (!isRemoved()) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        killMissile();
        return true;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        targetX = input.getIntOr("targetX", 0);
        targetZ = input.getIntOr("targetZ", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("targetX", targetX);
        output.putInt("targetZ", targetZ);
    }
}
