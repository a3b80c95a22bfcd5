/*
 * Failure effects for the AMS. base destroys a base by spawning ten rainbow clouds and a nuclear
 * explosion sized from its two fuel tanks, then removes the block. driverSmoke is called on every
 * tick of a locked driver and gives off flames that depend on whether it is an emitter or a
 * limiter.
 */
package com.cytavo.blockentity.machine.ams;

import com.hbm.entity.effect.CloudFleijaRainbowEntity;
import com.hbm.entity.logic.NukeExplosionMK5Entity;
import com.hbm.explosion.BlastSmoke;
import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;
import com.hbm.packet.layout.GasFlameLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

final class AMSFailures {
	private AMSFailures() {}

	static void base(ServerLevel server, AMSBaseBlockEntity base) {
		BlockPos position = base.getBlockPos();
		// The explosion radius comes from the fill of base tanks 2 and 3.
		int radius = AMSPhysics.explosionRadius(base.tanks[2].getFill(), base.tanks[3].getFill());
		for (int index = 0; index < 10; index++) {
			// nextInt(201) - 100 spreads each cloud from -100 to +100 blocks on every axis.
			server.addFreshEntity(CloudFleijaRainbowEntity.statFac(server, 100,
					position.getX() + server.getRandom().nextInt(201) - 100,
					position.getY() + server.getRandom().nextInt(201) - 100,
					position.getZ() + server.getRandom().nextInt(201) - 100));
		}
		server.addFreshEntity(NukeExplosionMK5Entity.statFac(server, radius,
				position.getX(), position.getY(), position.getZ()));
		// The base block is removed only after both kinds of entity have been queued.
		server.removeBlock(position, false);
	}

	/** Flames from a locked driver: a ring below emitters, a gas flame along the beam for limiters. */
	static void driverSmoke(ServerLevel server, AMSDriverBlockEntity driver) {
		BlockPos position = driver.getBlockPos();
		if (driver.emitter) {
			// The ring is centred half a block below the emitter, with a random radius from 0 to 9
			// and strength 1.
			BlastSmoke.flameRing(server, position.getX() + 0.5, position.getY() - 0.5, position.getZ() + 0.5,
					server.getRandom().nextInt(10), 1);
			return;
		}
		Direction direction = driver.beamDirection();
		// The flame point lies 0 to 2.5 blocks along the beam and a quarter block to one side; any
		// direction other than north, south or west is treated as east.
		double distance = server.getRandom().nextDouble() * 2.5;
		double x = position.getX() + 0.5;
		double z = position.getZ() + 0.5;
		if (direction == Direction.NORTH) { x += 0.25; z -= distance; }
		else if (direction == Direction.SOUTH) { x -= 0.25; z += distance; }
		else if (direction == Direction.WEST) { x -= distance; z -= 0.25; }
		else { x += distance; z += 0.25; }
		// The flame starts 5.5 blocks above the limiter and is sent to clients within 150 blocks.
		PacketWire.sendToAllAround(GasFlameLayout.encode(x, position.getY() + 5.5, z, 0, 0, 0, 6.5F),
				new TargetPoint(server, x, position.getY() + 5.5, z, 150));
	}
}
