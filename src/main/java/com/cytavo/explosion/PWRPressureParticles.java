/*
 * Streams pressure-blast particle data to nearby players. The constructor sends each player within
 * 512 blocks a start payload with the strength and no samples. cell adds one random point per
 * block with an outward velocity, batching 256 samples. flush filters each batch per player before
 * sending, so callers must call flush once at the end for the remainder.
 */
package com.cytavo.explosion;

import com.hbm.packet.PacketWire;
import com.cytavo.packet.PWRPressurePayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

final class PWRPressureParticles {
	private final ServerLevel level;
	private final Vec3 center;
	private final ArrayList<PWRPressurePayload.Sample> batch = new ArrayList<>(256);

	PWRPressureParticles(ServerLevel level, Vec3 center, float strength) {
		this.level = level;
		this.center = center;
		for (ServerPlayer player : level.players())
			if (player.blockPosition().closerToCenterThan(center, 512.0))
				PacketWire.sendTo(new PWRPressurePayload(center, strength, true, List.of()), player);
	}

	/**
	 * Speed is 0.5/(distance/strength + 0.1). With strength 5 at distance 5 that is about 0.45,
	 * then scaled by a factor between 0.3 and 1.3.
	 */
	void cell(BlockPos pos, float strength) {
		RandomSource random = level.getRandom();
		double x = pos.getX() + random.nextFloat();
		double y = pos.getY() + random.nextFloat();
		double z = pos.getZ() + random.nextFloat();
		double dx = x - center.x;
		double dy = y - center.y;
		double dz = z - center.z;
		double distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		// At zero distance the direction stays zero, so that sample gets no velocity.
		if (distance != 0.0) {
			dx /= distance;
			dy /= distance;
			dz /= distance;
		}
		double speed = 0.5 / (distance / strength + 0.1);
		speed *= random.nextFloat() * random.nextFloat() + 0.3f;
		dx *= speed;
		dy *= speed;
		dz *= speed;
		batch.add(new PWRPressurePayload.Sample(new Vec3(x, y, z), new Vec3(dx, dy, dz), 3));
		if (batch.size() == 256) flush();
	}

	void flush() {
		if (batch.isEmpty()) return;
		for (ServerPlayer player : level.players()) {
			ArrayList<PWRPressurePayload.Sample> selected = new ArrayList<>();
			BlockPos origin = player.blockPosition();
			for (PWRPressurePayload.Sample sample : batch) {
				Vec3 point = sample.position();
				Vec3 poof = new Vec3((point.x + center.x) / 2.0, (point.y + center.y) / 2.0, (point.z + center.z) / 2.0);
				// Bit 1 is set when the midpoint between the sample and the center lies within 512
				// blocks, and bit 2 when the sample itself lies within 32 blocks. A sample with
				// mask 0 is not sent to that player.
				int mask = (origin.closerToCenterThan(poof, 512.0) ? 1 : 0) | (origin.closerToCenterThan(point, 32.0) ? 2 : 0);
				if (mask != 0) selected.add(new PWRPressurePayload.Sample(point, sample.velocity(), mask));
			}
			if (!selected.isEmpty())
				PacketWire.sendTo(new PWRPressurePayload(center, 0.0f, false, selected), player);
		}
		// Cleared only after every player has been served, so all players filter the same batch.
		batch.clear();
	}
}
