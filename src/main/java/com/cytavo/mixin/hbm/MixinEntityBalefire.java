/*
 * Replaces the server-side tick of BalefireEntity so that a CursedBalefireCrater processor drives
 * the spiral explosion in batches of columns, and a batch can pause across ticks. The tick creates
 * the explosion once and waits while the crater is not ready. It then advances columns until the
 * batch is used up or the explosion ends, and afterwards sweeps the shockwave. The unfinished
 * batch count is saved and loaded with the entity, loading swaps the stock processor for the
 * crater, and removal releases the crater.
 */
package com.cytavo.mixin.hbm;

import com.hbm.NuclearTech;
import com.hbm.config.HbmConfig;
import com.hbm.config.RuntimeConfig;
import com.hbm.entity.logic.BalefireEntity;
import com.hbm.entity.logic.ExplosionChunkloadingEntity;
import com.hbm.explosion.NuclearShockwave;
import com.hbm.explosion.spiral.BalefireColumnProcessor;
import com.hbm.explosion.spiral.ExplosionColumnProcessor;
import com.hbm.explosion.spiral.SpiralExplosion;
import com.cytavo.explosion.CursedBalefireCrater;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value=BalefireEntity.class,remap=false)
public abstract class MixinEntityBalefire extends ExplosionChunkloadingEntity {

	protected MixinEntityBalefire(EntityType<? extends ExplosionChunkloadingEntity> type,Level level) {
		super((EntityType)type,level);
	}

	@Shadow public int age;
	@Shadow public int destructionRange;
	@Shadow public SpiralExplosion exp;
	@Shadow public int speed;
	@Shadow public boolean did;
	/**
	 * Columns left in the current batch; 0 means the next tick starts a new batch.
	 */
	@Unique private int cytavo$remaining;

	/// @code BalefireEntity.tick
	@Inject(method="tick",at=@At(shift= At.Shift.AFTER,value="INVOKE",target="Lcom/hbm/entity/logic/ExplosionChunkloadingEntity;tick()V"),cancellable=true)
	private void cytavo$stepLoadedColumns(CallbackInfo ci) {
		// cancel and replace
		if (level() instanceof ServerLevel) {
			// Cancelling skips the stock tick body on the server; client ticks never reach here
			// and run it unchanged.
			ci.cancel();
			if (!did) {
				if (((RuntimeConfig)HbmConfig.RUNTIME).extendedLogging())
					NuclearTech.LOGGER.info("[NUKE] Initialized BF explosion at {} / {} / {} with strength {}!", getX(), getY(), getZ(), destructionRange);
				exp = new SpiralExplosion(this.level(), (int) this.getX(), (int) this.getY(), (int) this.getZ(), destructionRange, new CursedBalefireCrater());
				did = true;
			}
			final CursedBalefireCrater crater = exp.getProcessor() instanceof CursedBalefireCrater cursed ? cursed : null;
			// While the crater is not ready for the next column, the whole tick is skipped,
			// including the age increment.
			if (crater != null && !crater.ready(exp, exp.getNextX(), exp.getNextZ()))
				return;
			// Each new batch is one column larger than the last: with speed 4 the batch is 5
			// columns and speed becomes 5, so the next batch is 6.
			if (cytavo$remaining == 0) cytavo$remaining = ++speed;
			boolean finished = false;
			// Leaving early keeps the rest of the batch in "cytavo$remaining", so the next tick
			// resumes it.
			for (; cytavo$remaining > 0; cytavo$remaining--) {
				if (crater != null && !crater.ready(exp, exp.getNextX(), exp.getNextZ())) return;
				finished = exp.advanceColumn();
				if (finished) {
					this.discard();
					break;
				}
			}
			// Reached only when the batch ran out or the explosion finished; the sweep, at twice
			// the destruction range, is skipped once finished, but age still advances.
			if (!finished) NuclearShockwave.sweep(level(), this.getX(), this.getY(), this.getZ(), destructionRange * 2);
			age++;
		}
	}
	// swap the stock balefire processor for the cursed crater when loading
	@WrapOperation(method="readAdditionalSaveData",at=@At(value="NEW",target="com/hbm/explosion/spiral/SpiralExplosion"))
	private SpiralExplosion cytavo$restoreCrater(Level level,int originX,int originY,int originZ,int range,ExplosionColumnProcessor action,Operation<SpiralExplosion> original) {
		// Only the shared stock balefire processor is replaced, with a fresh crater for each
		// explosion; any other processor read from the save is kept.
		return original.call(level,originX,originY,originZ,range,
				action == BalefireColumnProcessor.INSTANCE ? new CursedBalefireCrater() : action);
	}
	@Inject(method="addAdditionalSaveData",at=@At("TAIL"))
	private void cytavo$saveRound(ValueOutput output,CallbackInfo ci) {
		output.putInt("cytavo_remaining_columns",cytavo$remaining);
	}
	@Inject(method="readAdditionalSaveData",at=@At("TAIL"))
	private void cytavo$loadRound(ValueInput input,CallbackInfo ci) {
		// A save without the key gives 0, so the next tick starts a fresh batch.
		cytavo$remaining = input.getIntOr("cytavo_remaining_columns",0);
	}
	@Override
	public void remove(Entity.RemovalReason reason) {
		// Calls release on the crater for this explosion before the normal removal runs;
		// explosions with other processors skip this.
		if (exp != null && exp.getProcessor() instanceof CursedBalefireCrater crater)
			crater.release(exp);
		super.remove(reason);
	}
}
