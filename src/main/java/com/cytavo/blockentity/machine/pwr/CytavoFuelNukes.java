/*
 * Spawns the blast for a given fuel at the centre of a block. Balefire fuels, DGOMEGA and SA326
 * each get their own effects, and every other fuel gets a size-100 torex and explosion.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.entity.ModEntities;
import com.hbm.entity.effect.CloudFleijaEntity;
import com.hbm.entity.effect.NukeTorexEntity;
import com.hbm.entity.logic.BalefireEntity;
import com.hbm.entity.logic.NukeExplosionMK3Entity;
import com.hbm.entity.logic.NukeExplosionMK5Entity;
import com.hbm.extprop.LivingHazards;
import com.cytavo.advancement.PWRAdvancements;
import com.cytavo.entity.effect.DigammaFallout;
import com.cytavo.entity.effect.CytavoTorexes;
import com.cytavo.items.machine.CytavoFuelDefinition;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CytavoFuelNukes {
	private CytavoFuelNukes() {}

	public static void detonate(ServerLevel level,BlockPos pos,CytavoFuelDefinition fuel) {
		float x = pos.getX()+0.5f;
		float y = pos.getY()+0.5f;
		float z = pos.getZ()+0.5f;
		switch (fuel) {
			case BALEFIRE, BLAZINGBALEFIRE -> {
				NukeTorexEntity.statFacBale(level,x,y,z,180f);
				BalefireEntity balefire = new BalefireEntity(ModEntities.BALEFIRE.get(),level);
				balefire.setPos(x,y,z);
				balefire.destructionRange = 280;
				level.addFreshEntity(balefire);
			}
			case DGOMEGA -> {
				// DGOMEGA first raises the digamma of every non-spectator living entity in the
				// level, then spawns a size-50 explosion with digamma fallout applied before it is
				// added.
				ArrayList<LivingEntity> targets = new ArrayList<>();
				for (Entity entity : level.getAllEntities())
					if (entity instanceof LivingEntity living && !living.isSpectator())
						targets.add(living);
				for (LivingEntity living : targets) {
					double distX = living.getX()-x;
					double distY = living.getY()-y;
					double distZ = living.getZ()-z;
					double distance = Math.sqrt(distX*distX+distY*distY+distZ*distZ);
					double previous = LivingHazards.digamma(living);
					// The level never drops and is capped just under 10. Within 800 blocks the cap
					// applies; at 900 blocks the value is 50-45=5; beyond 1000 blocks it goes
					// negative, so the previous level stays.
					double selected = Math.max(previous,Math.min(50-distance/20,9.99999999));
					LivingHazards.setDigamma(living,selected);
					// Only players whose level actually rose get the advancement event.
					if (selected > previous && living instanceof ServerPlayer player)
						PWRAdvancements.emit(player,PWREventTrigger.Kind.DIGAMMA_FUEL);
				}
				CytavoTorexes.digamma(level,x,y,z,50f);
				NukeExplosionMK5Entity explosion = NukeExplosionMK5Entity.statFac(level,50,x,y,z);
				DigammaFallout.apply(explosion);
				level.addFreshEntity(explosion);
			}
			case SA326 -> {
				NukeExplosionMK3Entity explosion = NukeExplosionMK3Entity.statFacFleija(level,x,y,z,50);
				// The explosion and its cloud are added only if the factory has not already marked
				// the explosion removed.
				if (!explosion.isRemoved()) {
					level.addFreshEntity(explosion);
					level.addFreshEntity(CloudFleijaEntity.statFac(level,50,x,y,z));
				}
			}
			default -> {
				NukeTorexEntity.statFac(level,x,y,z,100f);
				level.addFreshEntity(NukeExplosionMK5Entity.statFac(level,100,x,y,z));
			}
		}
	}
}
