/*
 * Turns a meteor shake packet into camera shake centred on the packet block's middle. An impact
 * stacks two shakes, the second passing false and doubling three later arguments, while a
 * non-impact adds one weaker shake.
 */
package com.cytavo.client;

import com.cytavo.client.render.DfcCameraEffects;
import com.cytavo.packet.MeteorShakePayload;

import net.minecraft.world.phys.Vec3;

public final class MeteorShakeClient {
	private MeteorShakeClient() {
	}

	public static void receive(MeteorShakePayload payload) {
		Vec3 sourcePosition = Vec3.atCenterOf(payload.position);
		if (payload.impact) {
			DfcCameraEffects.sourceShake(
					sourcePosition,
					true,
					250,
					12,
					2,
					4,
					2.5F,
					32,
					16
			);
			DfcCameraEffects.sourceShake(
					sourcePosition,
					false,
					250,
					12,
					2,
					8,
					5,
					64,
					16
			);
		} else
			DfcCameraEffects.sourceShake(
					sourcePosition,
					true,
					200,
					2,
					2,
					4,
					1.25F,
					32,
					16
			);
	}
}
