/*
 * Hooks the MK3 nuke explosion's tick and setup, with behavior split by extType. For type 0, with
 * destruction allowed and did still false, the explosion entity is replaced by a FolkvangrEntity
 * at the same position and its own tick never runs. For type 1 on a server, a world that forbids
 * destruction discards the entity, and otherwise each tick removes RBMK fuel and Zirnox element
 * debris within a radius equal to age. Any Solinium column processor passed to the spiral
 * explosion is swapped for CursedSoliniumColumn.
 */
package com.cytavo.mixin.hbm;

import com.hbm.entity.logic.NukeExplosionMK3Entity;
import com.hbm.entity.projectile.RBMKDebrisEntity;
import com.hbm.entity.projectile.ZirnoxDebrisEntity;
import com.hbm.explosion.spiral.ExplosionColumnProcessor;
import com.hbm.explosion.spiral.SoliniumColumnProcessor;
import com.hbm.explosion.spiral.SpiralExplosion;
import com.cytavo.data.CursedExplosionData;
import com.cytavo.entity.CursedEntities;
import com.cytavo.entity.effect.FolkvangrEntity;
import com.cytavo.explosion.CursedSoliniumColumn;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
		value = NukeExplosionMK3Entity.class,
		remap = false,
		priority = 1100
)
public abstract class MixinEntityNukeExplosionMK3 {
	@Shadow public boolean did;
	@Shadow public int extType;
	@Shadow public int age;

	@Inject(method = "tick", at = @At("HEAD"))
	private void cytavo$eraseFuelDebris(CallbackInfo callback) {
		NukeExplosionMK3Entity self = (NukeExplosionMK3Entity)(Object)this;
		if (extType!=1||!(self.level() instanceof ServerLevel level)||!CursedExplosionData.allowsDestruction(level)) return;
		// The radius grows with age. For example, age 50 searches a box reaching 50 blocks each
		// way from the center.
		double radius = (double)age;
		AABB bounds = new AABB(self.position(),self.position()).inflate(radius);
		for (Entity debris : level.getEntities(self,bounds,entity -> entity instanceof RBMKDebrisEntity||entity instanceof ZirnoxDebrisEntity)) {
			// The box is a cube, and this distance check trims it to a sphere.
			if (debris.position().distanceTo(self.position())>radius) continue;
			// Only fuel and element debris are removed, and other debris types stay.
			if (debris instanceof RBMKDebrisEntity rbmk&&rbmk.getDebrisType()==RBMKDebrisEntity.DebrisType.FUEL)
				debris.discard();
			else if (debris instanceof ZirnoxDebrisEntity zirnox&&zirnox.getDebrisType()==ZirnoxDebrisEntity.DebrisType.ELEMENT)
				debris.discard();
		}
	}

	@Inject(method = "tick", at = @At("HEAD"), cancellable = true)
	private void cytavo$replaceDriver(CallbackInfo callback) {
		NukeExplosionMK3Entity self = (NukeExplosionMK3Entity)(Object)this;
		// Once did is set, or on any other type, the original tick runs.
		if (did||extType!=0||!(self.level() instanceof ServerLevel level)||!CursedExplosionData.allowsDestruction(level)) return;
		FolkvangrEntity folkvangr = new FolkvangrEntity(CursedEntities.ENTITY_NUKE_FOLKVANGR.get(),level);
		folkvangr.setPos(self.position());
		level.addFreshEntity(folkvangr);
		// Discarding and then cancelling means this explosion never runs its own tick body after
		// the replacement.
		self.discard();
		callback.cancel();
	}

	@WrapOperation(method = "initExplosion",at = @At(value = "NEW",target = "com/hbm/explosion/spiral/SpiralExplosion"))
	private SpiralExplosion cytavo$soliniumPolicy(Level level,int baseX,int baseZ,int epicenterY,int maximumColumn,ExplosionColumnProcessor processor,Operation<SpiralExplosion> original) {
		// The Solinium processor is matched by identity, and any other processor passes through
		// unchanged.
		return original.call(level,baseX,baseZ,epicenterY,maximumColumn,
				processor == SoliniumColumnProcessor.INSTANCE ? CursedSoliniumColumn.INSTANCE : processor);
	}

	@Inject(method = "tick", at = @At("HEAD"), cancellable = true, require = 1)
	private void cytavo$refusePeacefulDimension(CallbackInfo callback) {
		NukeExplosionMK3Entity self = (NukeExplosionMK3Entity)(Object)this;
		// On a server level this uses the same allowsDestruction test as cytavo$eraseFuelDebris,
		// so for type 1 exactly one of the two hooks acts on a given tick.
		if (extType==1&&self.level() instanceof ServerLevel&&!CursedExplosionData.allowsDestruction(self.level())) {
			self.discard();
			callback.cancel();
		}
	}
}
