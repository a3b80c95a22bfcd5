/*
 * Computes the launch velocity and hit box for a shield dash.
 */
package com.cytavo.items.weapon;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ShieldDashPhysics {

	private ShieldDashPhysics() {
	}

	public static Vec3 velocity(float yaw) {
		float angle = -yaw * (float)(Math.PI / 180.0) - (float)Math.PI;
		float x = Mth.sin(angle) * -Mth.cos(0.0F);
		float z = Mth.cos(angle) * -Mth.cos(0.0F);
		// Yaw 0 gives angle -π, so x is about 0 and z is 1, yielding (0, 0.4, 1.75): 1.75 along
		// the facing plus a fixed 0.4 lift.
		return new Vec3(x, 0.0, z).scale(1.75).add(0.0, 0.4, 0.0);
	}

	public static AABB hitVolume(Player player) {
		return new AABB(player.getX() - 0.35, player.getY() - 1.0, player.getZ() - 0.35,
				player.getX() + 0.35, player.getY() + player.getEyeHeight() + 0.05, player.getZ() + 0.35);
	}
}
