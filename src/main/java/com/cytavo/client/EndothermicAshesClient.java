/*
 * Handles the endothermic ash effect on the client. forEachGroup gives the registrar the ash
 * particle render type along with a factory that builds an AshesParticleGroup using the ash
 * texture. accept() looks up the entity named by the payload in the current client level and hides
 * it through VanishedEntities. It then spawns payload.count pairs of ash and flame particles
 * spread across the entity's bounds.
 */
package com.cytavo.client;

import com.hbm.client.VanishedEntities;
import com.hbm.particle.AshesParticleGroup;
import com.cytavo.packet.EndothermicAshes;
import com.cytavo.particle.EndothermicAshesParticle;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;

/** Client-side helpers for endothermic ash particles. */
public final class EndothermicAshesClient {
	private EndothermicAshesClient() {
	}

	/** Registers the endothermic ash particle group. */
	public static void forEachGroup(BiConsumer<ParticleRenderType,Function<ParticleEngine,ParticleGroup<?>>> registrar) {
		registrar.accept(EndothermicAshesParticle.GROUP,
			(Function<ParticleEngine,ParticleGroup<?>>)engine ->
				(ParticleGroup<?>)new AshesParticleGroup(engine, EndothermicAshesParticle.TEXTURE));
	}

	/** Hides the affected entity and scatters ash and flame particles over its bounds. */
	public static void accept(EndothermicAshes payload) {
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		if (level == null) return;
		Entity entity = level.getEntity(payload.entityId);
		// If there is no level or no such entity, nothing happens, not even the vanish.
		if (entity == null) return;
		// Hide the body on the client.
		VanishedEntities.vanish(payload.entityId);
		var random = level.getRandom();
		// The horizontal spread is the bounding-box width plus twice the scale. A 0.6-wide entity
		// with scale 1 spreads particles across 2.6 blocks centred on it, and their height runs
		// from the feet to the top of the box.
		float reach = entity.getBbWidth() + payload.scale * 2F;
		for (int i = 0; i < payload.count; i++) {
			double x = entity.getX() + reach * (random.nextDouble() - 0.5D);
			double y = entity.getY() + entity.getBbHeight() * random.nextDouble();
			double z = entity.getZ() + reach * (random.nextDouble() - 0.5D);
			minecraft.particleEngine.add(new EndothermicAshesParticle(level, x, y, z, payload.scale));
			// One vanilla flame alongside each ash particle.
			level.addParticle(ParticleTypes.FLAME, x, y, z, 0, 0, 0);
		}
	}
}
