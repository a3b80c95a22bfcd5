/*
 * Client-side effects of a torex explosion entity: terrain height lookup and, on tick, the sound,
 * knockback and screen shake as its shock front reaches the local player. State lives on the
 * entity, with a lazily started surface query and reachedPlayer and didShake flags, so each effect
 * fires once per entity.
 */
package com.cytavo.client.render;

import com.hbm.registration.RegistryHandle;
import com.cytavo.entity.effect.CytavoTorexEntity;
import com.cytavo.sound.CursedSounds;

import dev.engine_room.flywheel.api.lod.LodSurface;
import dev.engine_room.flywheel.api.lod.LodTerrain;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class CytavoTorexClient {
	private static final int LOD_RADIUS = 256-12;
	private CytavoTorexClient() {}

	/**
	 * Starts the surface query on first call over a square of 489 columns (2 × 244 + 1) centred on
	 * the entity. It polls without waiting and falls back to the entity's Y while no result is
	 * ready or no height is reported.
	 */
	public static int surface(CytavoTorexEntity entity,int x,int z) {
		if (entity.lodSurface == null)
			entity.lodSurface = LodTerrain.surface(Heightmap.Types.MOTION_BLOCKING,
				Mth.floor(entity.getX()) - LOD_RADIUS,
				Mth.floor(entity.getZ()) - LOD_RADIUS,
				LOD_RADIUS*2 + 1);
		LodSurface surface = entity.lodSurface.getNow(null);
		int height = surface == null ? Integer.MIN_VALUE : surface.top(x,z);
		return height == Integer.MIN_VALUE ? (int)entity.getY() : height;
	}

	public static void tick(CytavoTorexEntity entity) {
		LocalPlayer player = Minecraft.getInstance().player;
		if (player == null || entity.age() > 300) return;
		float amplitude = (float)entity.getScaleVal() * 100F;
		double distance = player.distanceTo(entity);
		// The front advances 9 blocks per unit of age from a head start of 540 times the scale.
		// With scale 1 and a distance of 200, age 80 gives 20, so the method returns; age 82 gives
		// 2, so it proceeds.
		double shock = distance - entity.age()*1.5D*6D + entity.getScaleVal()*15D * 6D * 6D;
		if (shock > 10D) return;
		if (!entity.reachedPlayer && entity.soundEnabled()) {
			entity.reachedPlayer = true;
			if (amplitude > 48F) {
				RegistryHandle<SoundEvent> sound = CursedSounds.NUKE;
				// Above 128 amplitude, the sound is NEAR within 100 + amp^0.95, FAR beyond 300 +
				// amp + 2·amp^0.8, and NUKE in between.
				if (amplitude > 128F) {
					if (distance <= 100D + Math.pow(amplitude,0.95D)) sound = CursedSounds.NEAR;
					else if (distance > 300F + amplitude + Math.pow(amplitude,0.8D) * 2D)
						sound = CursedSounds.FAR;
				} else sound = CursedSounds.SMALL;
				entity.level().playLocalSound(entity.getX(),entity.getY(),entity.getZ(),
					sound.get(),SoundSource.AMBIENT,amplitude*15F,0.8F + entity.level().getRandom().nextFloat()*0.2F,false);
				DfcCameraEffects.torex(Vec3.atCenterOf(BlockPos.containing(entity.position())),amplitude);
			} else entity.level().playLocalSound(entity.getX(),entity.getY(),entity.getZ(),
				CursedSounds.MUKE.get(),SoundSource.BLOCKS,15F,1F,false);
			Vec3 delta = player.getEyePosition().subtract(entity.position());
			double length = delta.length();
			if (length > 0D) {
				// The push falls off with distance along the entity-to-eye direction; for
				// amplitude 100 at length 100, ((50/100)² × 100)^0.9 / 4 ≈ 4.5. A zero length is
				// skipped to avoid dividing by zero.
				float force = (float)Math.pow(Math.pow(Math.max(amplitude-length*0.5D,0D)/amplitude,2D)*amplitude,0.9D) / 4F;
				player.setDeltaMovement(player.getDeltaMovement().add(delta.scale(force / length)));
			}
		}
		// The shake fires once, while the shock value lies between 0 and 10.
		if (shock < 0 || entity.didShake) return;
		entity.didShake = true;
		// The shake lasts the full amplitude within the amplitude distance and falls off with the
		// inverse square beyond it; amplitude 100 at distance 200 gives 25, so hurtTime is 50.
		int duration = (int)(amplitude * Math.min(1D,amplitude*amplitude / (distance*distance)));
		entity.level().playLocalSound(entity.getX(),entity.getY(),entity.getZ(),
			SoundEvents.LIGHTNING_BOLT_THUNDER,SoundSource.AMBIENT,amplitude*10F,0.8F + entity.level().getRandom().nextFloat()*0.2F,false);
		player.hurtTime = duration << 1;
		player.hurtDuration = duration;
		player.animateHurt(0F);
	}
}
