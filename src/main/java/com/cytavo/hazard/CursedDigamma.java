package com.cytavo.hazard;

import com.hbm.hazard.HazardRegistry;
import com.hbm.hazard.type.HazardKind;
import com.hbm.items.ModItems;
import com.hbm.util.ContaminationUtil;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Digamma radiation: a carried hazard type and an area emission.
 */
public final class CursedDigamma {

	/**
	 * The single instance registered under cytavo:digamma.
	 */
	public static final HazardKind CARRY = new CursedDigammaHazard();

	private CursedDigamma() {}

	/** Registers the carried digamma hazard type. */
	public static void register() {
		HazardRegistry.registerType(Identifier.parse("cytavo:digamma"), CARRY);
	}

	public static void radiate(ServerLevel level, double x, double y, double z, double range, float source) {
		// The box is a cube with sides of 2 * range. The distance check below trims it to a sphere
		// measured to eye height.
		List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
				new AABB(x - range, y - range, z - range, x + range, y + range, z + range));
		for (LivingEntity entity : targets) {
			// Cats, ocelots, creative and spectator players and players in full euphemium are immune.
			if (entity.getType() == EntityTypes.OCELOT || entity.getType() == EntityTypes.CAT) continue;
			if (entity instanceof Player player && (player.isCreative() || player.isSpectator() || euphemium(player))) continue;
			double dx = entity.getX() - x;
			double dy = entity.getEyeY() - y;
			double dz = entity.getZ() - z;
			double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
			if (distance > range) continue;
			// Inverse-cube falloff, with the distance floored at 5% of the range.
			double effective = Math.max(distance, range * 0.05);
			float dose = source / (float) (effective * effective * effective);
			ContaminationUtil.applyDigammaData(entity, dose);
		}
	}

	/** Whether the player wears the full euphemium set. */
	private static boolean euphemium(Player player) {
		return player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.EUPHEMIUM_HELMET.get())
				&& player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.EUPHEMIUM_PLATE.get())
				&& player.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.EUPHEMIUM_LEGS.get())
				&& player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.EUPHEMIUM_BOOTS.get());
	}
}
