/*
 * Turns a received door-shake payload into a camera shake centred on the middle of the payload's
 * block, passing on its range, intensity, speed and duration.
 */
package com.cytavo.client;

import com.cytavo.client.render.DfcCameraEffects;
import com.cytavo.packet.CursedDoorShakePayload;

import net.minecraft.world.phys.Vec3;

public final class CursedDoorShakeClient {
	private CursedDoorShakeClient() {}

	public static void receive(CursedDoorShakePayload payload) {
		DfcCameraEffects.sourceShake(Vec3.atCenterOf(payload.position), true, payload.range, payload.intensity, 0.5F, payload.speed, payload.duration, 50, 50);
	}
}
