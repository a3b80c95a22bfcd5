/*
 * Hooks into the MK5 nuclear explosion entity so it can be re-armed with a chosen yield, flagged
 * for digamma fallout, and run as an endothermic blast. The digamma flag is saved with the entity,
 * and the spawnFallout hook reads it later. Each tick hook checks at call time whether this
 * instance is an EndothermicBlast. If it is, the blast supplies its own ray, entity effects and
 * fallout, and the native shockwave sweep, radiation and detonation notice are skipped. Other
 * instances run the original calls unchanged.
 */
package com.cytavo.mixin.hbm;

import com.hbm.config.BombConfig;
import com.hbm.data.ExplosionData;
import com.hbm.entity.effect.FalloutRainEntity;
import com.hbm.entity.logic.NukeExplosionMK5Entity;
import com.hbm.explosion.ExplosionNukeRayParallelized;
import com.hbm.interfaces.ExplosionRay;
import com.cytavo.entity.CursedEntities;
import com.cytavo.entity.effect.DigammaFallout;
import com.cytavo.entity.effect.DigammaFalloutRain;
import com.cytavo.entity.effect.EndothermicBlast;
import com.cytavo.explosion.EndothermicExplosion;
import com.cytavo.explosion.EndothermicRay;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = NukeExplosionMK5Entity.class,remap = false)
public abstract class MixinEntityNukeExplosionMK5 implements DigammaFallout.Producer,EndothermicExplosion.Yield {
	@Shadow private int strength;
	@Shadow private int radius;
	@Shadow private int algorithm;
	@Shadow private boolean fallout;
	/**
	 * Only cytavo$digammaFallout sets this to true. It is saved under the key
	 * cytavo_digamma_fallout and decides whether spawnFallout makes a digamma rain.
	 */
	@Unique private boolean cytavo$digamma = false;

    @Override
    public void cytavo$digammaFallout() {
		cytavo$digamma = true;
    }

	@Override
	public void cytavo$armYield(int yield) {
		// A yield of 0 falls back to 25, so strength becomes 50 and radius 25. A yield of 10 gives
		// strength 20 and radius 10.
		if (yield == 0)
			yield = 25;
		strength = 2 * yield;
		radius = yield;
		algorithm = BombConfig.explosionAlgorithm;
		// Fallout is only ever switched off here. It is never switched on, so an entity that had
		// no fallout keeps none.
		if (ExplosionData.DISABLE_NUCLEAR.get())
			fallout = false;
	}

    @Inject(method = "readAdditionalSaveData",at = @At("TAIL"),remap = true)
    private void cytavo$read(ValueInput view,CallbackInfo ci) {
		// Saves without the key read as false and keep normal fallout.
		cytavo$digamma = view.getBooleanOr("cytavo_digamma_fallout",false);
	}
    @Inject(method = "addAdditionalSaveData",at = @At("TAIL"),remap = true)
    private void cytavo$write(ValueOutput view,CallbackInfo ci) {
	    view.putBoolean("cytavo_digamma_fallout",cytavo$digamma);
	}

    @WrapOperation(method = "tick",at = @At(value = "INVOKE",target = "Lcom/hbm/advancement/AwardRegions;inLevel(Lnet/minecraft/server/level/ServerLevel;Ljava/util/function/Consumer;)V"))
    private void cytavo$affectEntities(ServerLevel level, Consumer<ServerPlayer> when, Operation<Void> original){
        // An endothermic blast applies its own entity effects, and the original inLevel call with
        // its player consumer is skipped.
        if ((Object)this instanceof EndothermicBlast blast)
            blast.affectEntities();
		else original.call(level,when);
    }
	@WrapWithCondition(method = "tick",at = @At(value = "INVOKE",target = "Lcom/hbm/explosion/NuclearShockwave;sweep(Lnet/minecraft/world/level/Level;DDDD)V"))
    private boolean cytavo$nativeDamage(Level level,double pX,double pY,double pZ,double ratio) {
        return !((Object)this instanceof EndothermicBlast);
    }
	@WrapWithCondition(method = "tick",at = @At(value = "INVOKE",target = "Lcom/hbm/util/ContaminationUtil;radiate(Lnet/minecraft/world/level/Level;DDDDD)V"))
    private boolean cytavo$radiate(Level level,double x,double y,double z,double radius,double rad) {
        return !((Object)this instanceof EndothermicBlast);
    }

    @WrapOperation(method = "tick",at = @At(value = "NEW",target = "(Lnet/minecraft/world/level/Level;DDDIII)Lcom/hbm/explosion/ExplosionNukeRayParallelized;"))
    private ExplosionNukeRayParallelized cytavo$ray(Level level, double x, double y, double z, int strength, int length, int algorithm, Operation<ExplosionNukeRayParallelized> original){
        // The endothermic ray takes no algorithm argument, so the configured algorithm is dropped
        // for these blasts.
        if ((Object)this instanceof EndothermicBlast) return new EndothermicRay(level,x,y,z,strength,length);
        return original.call(level,x,y,z,strength,length,algorithm);
    }
    @WrapOperation(method = "tick",at = @At(value = "INVOKE",target = "Lcom/hbm/interfaces/ExplosionRay;update(J)V"))
    private void cytavo$rayUpdated(ExplosionRay instance,long time,Operation<Void> original) {
		// The original update runs first, so rayUpdated sees the ray after this tick's progress.
		original.call(instance,time);
		if ((Object)this instanceof EndothermicBlast blast)
			blast.rayUpdated(instance);
    }

    @WrapWithCondition(method = "tick",at = @At(value = "INVOKE",target = "Lcom/hbm/api/explosion/NukeDetonations;detonated(Lnet/minecraft/server/level/ServerLevel;DDF)V"))
    private boolean cytavo$detonated(ServerLevel level,double x,double z,float rad) {
        return !((Object)this instanceof EndothermicBlast);
    }

    @WrapOperation(method = "spawnFallout",at = @At(value = "INVOKE",target = "Lcom/hbm/entity/effect/FalloutRainEntity;statFac(Lnet/minecraft/world/level/Level;IDDD)Lcom/hbm/entity/effect/FalloutRainEntity;"))
    private FalloutRainEntity cytavo$rain(Level level, int range, double x, double y, double z, Operation<FalloutRainEntity> original){
        // Order of precedence: an endothermic blast's own fallout first, then the digamma rain if
        // the flag is set, otherwise the original factory.
        if ((Object)this instanceof EndothermicBlast blast)
            return blast.createFallout(range);
        if (!cytavo$digamma)
            return original.call(level,range,x,y,z);
        DigammaFalloutRain entity = new DigammaFalloutRain(CursedEntities.ENTITY_DIGAMMA_FALLOUT_RAIN.get(),level);
        // multiplyExact throws ArithmeticException on overflow instead of wrapping. For example,
        // range 40 gives scale 200.
        entity.setScale(Math.multiplyExact(range,5));
        entity.setPos(x,y,z);
        return entity;
    }
}
