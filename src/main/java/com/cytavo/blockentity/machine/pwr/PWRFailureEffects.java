/*
 * Sends two shake payloads around the blast center, built from the same captured data and
 * differing only in the flag. The payload flagged false uses a target radius of 4.25 times the
 * size and the one flagged true uses 9.25 times, so for size 4 the radii are 17 and 37 blocks.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;
import com.cytavo.packet.PWRShakePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

final class PWRFailureEffects {
	private PWRFailureEffects() {}

	static void send(PWRFailures.Capture captured) {
		Vec3 at = captured.blastCenter();
		BlockPos position = BlockPos.containing(captured.center());
		double size = captured.size();

		PacketWire.sendToAllTracking(
			new PWRShakePayload(position, size, captured.toughness(), false),
			new TargetPoint(captured.level(), at.x, at.y, at.z, size * 4.25));
		PacketWire.sendToAllTracking(
			new PWRShakePayload(position, size, captured.toughness(), true),
			new TargetPoint(captured.level(), at.x, at.y, at.z, size * 9.25));
	}
}
