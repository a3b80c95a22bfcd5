/*
 * Static fault handling for the DFC core: it picks and spawns explosion effects, applies heat
 * damage and a pull to nearby entities, and finds nearby field entries. detonatePulsers chooses a
 * tier from the pulser count, from a local fault blast up to a nuke, a balefire or the folkvangr
 * blast. vaporize and pull cast the chamber to DfcCore to read its temperature and collapse state,
 * so any other chamber type throws ClassCastException. findJammer reads and prunes a static map
 * that DfcFieldLifecycle also clears per dimension.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.entity.ModEntities;
import com.hbm.entity.effect.CloudFleijaRainbowEntity;
import com.hbm.entity.logic.BalefireEntity;
import com.hbm.entity.logic.NukeExplosionMK3Entity;
import com.hbm.entity.logic.NukeExplosionMK5Entity;
import com.hbm.handler.ArmorUtil;
import com.hbm.items.ModItems;
import com.hbm.util.ChunkUtil;
import com.cytavo.data.CursedExplosionData;
import com.cytavo.entity.CursedEntities;
import com.cytavo.entity.effect.DfcFaultBlast;
import com.cytavo.entity.effect.FolkvangrEntity;
import com.cytavo.items.CursedItems;
import com.cytavo.items.machine.DfcCrucifixItem;
import com.cytavo.lib.DfcDamageTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class DfcCoreFaults {
	private DfcCoreFaults() {}

	public static boolean isJammer(ServerLevel level,BlockPos position) {
		// True only when a state comes back and it is the field disturber block; a null state
		// counts as false.
		BlockState state = ChunkUtil.blockStateIfLoaded(level,position);
		return state != null && state.is(ModBlocks.FIELD_DISTURBER.get());
	}

	/**
	 * Returns the first live entry, in the map's iteration order, that is in the same dimension
	 * and strictly within 300 blocks (squared distance under 90,000), else null.
	 */
	public static @Nullable BlockPos findJammer(ServerLevel level,BlockPos position) {
		// expired field entries are pruned while searching
		for (var iterator = NukeExplosionMK3Entity.at.entrySet().iterator(); iterator.hasNext();) {
			var entry = iterator.next();
			// An entry whose expiry equals the current game time still counts as live.
			if (entry.getValue() < level.getGameTime()) {
				iterator.remove();
				continue;
			}
			NukeExplosionMK3Entity.ATEntry place = entry.getKey();
			if (place.dim() != level.dimension()) continue;
			BlockPos at = new BlockPos(place.x(),place.y(),place.z());
			if (position.distSqr(at) < 300.0*300.0) return at;
		}
		return null;
	}

	public static void folkvangr(ServerLevel level,BlockPos position,int radius) {
		// Nothing spawns when destruction is disallowed; otherwise the blast is bound to the cloud
		// and both are added, cloud first.
		if (CursedExplosionData.allowsDestruction(level)) {
			CloudFleijaRainbowEntity cloud = CloudFleijaRainbowEntity.statFac(level,radius,position.getX(),position.getY(),position.getZ());
			FolkvangrEntity blast = new FolkvangrEntity(CursedEntities.ENTITY_NUKE_FOLKVANGR.get(),level);
			blast.setPos(position.getX(),position.getY(),position.getZ());
			blast.bind(cloud);
			level.addFreshEntity(cloud);
			level.addFreshEntity(blast);
		}
	}

	public static void preCollapseBlast(ServerLevel level,BlockPos position,float size,int resolution,int iterations,boolean fall) {
		DfcFaultBlast.explode(level,position,size,resolution,iterations,fall ? -1 : 28,fall);
	}

	public static void detonatePulsers(ServerLevel level,BlockPos position,int count) {
		// Zero or one pulser gives a size-30 machine explosion plus a falling-block fault blast of
		// size 150.
		if (count <= 1) {
			DfcCoreEffects.machineExplosion(level,position,30);
			preCollapseBlast(level,position,150,24,-1,true);
			return;
		}

		// 130 per extra pulser, e.g. count 3 gives 260; multiplyExact throws ArithmeticException
		// rather than wrapping.
		int radius = Math.multiplyExact(150-20,count-1);
		if (count <= 4) {
			DfcCoreEffects.nuke(level,position,radius,count);
			level.addFreshEntity(NukeExplosionMK5Entity.statFac(level,radius,position.getX()+0.5,position.getY()+0.5,position.getZ()+0.5));
		} else if (count <= 7) {
			// For counts 5 to 7 this term is negative, e.g. count 5 gives 520 - 90 = 430.
			radius += 30 * (count - 8);
			DfcCoreEffects.nuke(level,position,radius,count);
			BalefireEntity blast = new BalefireEntity(ModEntities.BALEFIRE.get(),level);
			blast.setPos(position.getX()+0.5,position.getY()+0.5,position.getZ()+0.5);
			blast.destructionRange = radius;
			level.addFreshEntity(blast);
		} else {
			// At eight or more, a further 130 is added per pulser past eight, e.g. count 9 gives
			// 1040 + 130 = 1170.
			radius += (150-20) * (count - 8);
			DfcCoreEffects.detonation(level,position);
			folkvangr(level,position,radius);
		}
	}

	/**
	 * Burns entities near a hot core and, while it collapses, consumes crucifix items that may let
	 * the core recover, then hurts whatever sits at its centre.
	 */
	public static void vaporize(ServerLevel level,DfcChamberBlockEntity core) {
		var dfc = (DfcCore)core;
		Vec3 center = Vec3.atCenterOf(core.getBlockPos());
		// The cast truncates only the logarithm, e.g. temperature 5000 gives ln(101) ≈ 4.6 → 4,
		// then 4*1.25/4+0.5 = 1.75 and a range of 7.
		double ember = (int)Math.log(dfc.dfc$temperature()/50.0+1)*1.25/4+0.5;
		int range = (int)(ember*4);
		for (Entity victim : level.getEntities((Entity)null,new AABB(center,center).inflate(range))) {
			if (victim instanceof FallingBlockEntity) continue;
			if (victim instanceof Player player) {
				// Players in hazmat or a full HEV set are skipped entirely, taking neither damage
				// nor fire.
				if (ArmorUtil.checkForHazmat(player) || hev(player)) continue;
			}
			Vec3 eye = new Vec3(victim.getX(),victim.getEyeY(),victim.getZ());
			// Sight runs from six blocks above the core centre to the victim's eye, and only a
			// miss, with no block between, lets the effects apply.
			BlockHitResult sight = DfcAiming.segment(level,center.add(0,6,0),eye,null,ClipContext.Fluid.NONE);
			if (sight.getType() == HitResult.Type.MISS) {
				// Creative players take no damage but are still set on fire below.
				if (!(victim instanceof Player player && player.isCreative()))
					victim.hurtServer(level,level.damageSources().source(DfcDamageTypes.DFC),(int)(dfc.dfc$temperature()/100));
				victim.igniteForSeconds(3);
				// Only a crucifix item entity seen during collapse is consumed; it is made
				// vulnerable so that discard can remove it.
				boolean crucifix = dfc.dfc$collapsing() > 0 && victim instanceof ItemEntity item && item.getItem().getItem() instanceof DfcCrucifixItem;
				if (crucifix) {
					boolean survival = ((ItemEntity)victim).getItem().is(CursedItems.FIX_SURVIVAL.get());
					((ItemEntity)victim).setPermanentlyInvulnerable(false);
					victim.discard();
					level.explode(null,center.x,center.y,center.z,20,Level.ExplosionInteraction.BLOCK);
					// && binds tighter than ||, so final phase or boost always solders; otherwise
					// only a survival crucifix can avoid it, e.g. with 3 stabilizers nextInt(100)
					// < 50 gives a 50% chance of soldering.
					boolean soldered = dfc.dfc$finalPhase() || dfc.dfc$wasBoosted() || survival && level.getRandom().nextInt(100) < 80-dfc.dfc$lastStabilizers()*10;
					DfcCoreEffects.crucifix(level,core.getBlockPos(),soldered);
					// An unsoldered crucifix lets the core recover.
					if (!soldered) dfc.dfc$recover();
				}
			}
		}

		// During collapse, anything within 0.1 of the centre takes meltdown damage of a tenth of
		// the temperature, and non-living entities are then removed.
		if (dfc.dfc$collapsing() > 0) {
			for (Entity caught : level.getEntities((Entity)null,new AABB(center,center).inflate(0.1))) {
				caught.hurtServer(level,level.damageSources().source(DfcDamageTypes.MELTDOWN),(int)(dfc.dfc$temperature()/10));
				if (!(caught instanceof LivingEntity)) caught.discard();
			}
		}
	}

	private static boolean hev(Player player) {
		// All four armour slots must hold the matching HEV piece.
		return player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.HEV_HELMET.get())
			&& player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.HEV_PLATE.get())
			&& player.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.HEV_LEGS.get())
			&& player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.HEV_BOOTS.get());
	}

	/**
	 * Draws non-spectator entities within 150 blocks toward the core, harder when closer and as
	 * collapse rises.
	 */
	public static void pull(ServerLevel level,DfcChamberBlockEntity core) {
		var dfc = (DfcCore)core;
		Vec3 center = Vec3.atCenterOf(core.getBlockPos());
		for (Entity affected : level.getEntities((Entity)null,new AABB(center,center).inflate(150.0),entity -> !entity.isSpectator() && !(entity instanceof FallingBlockEntity))) {
			double reach = affected.position().distanceTo(center);
			// The box is a cube, so its corners beyond 150 are dropped here.
			if (reach > 150.0) continue;
			// Falls off as (1 - d/150)^1.5 and stays zero while collapse is at or under 0.666;
			// e.g. collapse 1.332 gives sqrt(2) ≈ 1.41, so 0.141 at the centre.
			double force = Math.pow(Math.clamp(1-reach/150.0,0,1),1.5)*0.1*Math.sqrt(Math.max(0,dfc.dfc$collapsing()/0.666-1)*2);
			if (force > 0) {
				affected.setDeltaMovement(affected.getDeltaMovement().add(center.subtract(affected.position()).normalize().scale(force)));
				affected.syncVelocity = true;
			}
		}
	}
}
