/*
 * A zombie that, on the server, once every 20 ticks while alive, finds every other living entity
 * near it and gives each a radiation dose through ContaminationUtil that shrinks linearly with
 * distance.
 */
package com.cytavo.entity.mob;

import com.hbm.util.ContaminationUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * A zombie so radioactive that it glows. Once a second it irradiates every other living thing
 * around it, the more the closer they stand.
 */
public class GlowingOne extends Zombie {
	/**
	 * Reach of the radiation, in blocks.
	 */
	public static final double RADIUS = 8D;
	/**
	 * Dose per pulse right next to it; it falls off linearly to 0 at RADIUS.
	 */
	public static final double DOSE = 5D;

	public GlowingOne(EntityType<? extends GlowingOne> type, Level level) {
		super(type, level);
	}

	/**
	 * The plain zombie's attributes.
	 */
	public static AttributeSupplier.Builder attributes() {
		return Zombie.createAttributes();
	}

	@Override
	public void tick() {
		super.tick();
		if (level() instanceof ServerLevel server && isAlive() && tickCount % 20 == 0) radiate(server);
	}

	private void radiate(ServerLevel server) {
		AABB area = getBoundingBox().inflate(RADIUS);
		// The box is a cube around the zombie's bounding box, so its corners reach past RADIUS;
		// the distance check below trims it to a sphere.
		for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class, area, entity -> entity != this && entity.isAlive())) {
			double distance = Math.sqrt(target.distanceToSqr(this));
			// Example: at 2 blocks the dose is 5 × (1 - 2/8) = 3.75; at 8 blocks or more there is
			// none.
			if (distance < RADIUS)
				ContaminationUtil.contaminate(target, ContaminationUtil.HazardType.RADIATION, ContaminationUtil.ContaminationType.HAZMAT, DOSE * (1D - distance / RADIUS));
		}
	}
}
