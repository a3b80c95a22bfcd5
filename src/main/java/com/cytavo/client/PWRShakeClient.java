/*
 * Plays a camera shake centered on the payload's block, taking range, intensity, curve, speed,
 * duration and both dulling values from the preset that PWRShakePreset.source picks for size,
 * toughness and far.
 */
package com.cytavo.client;

import com.cytavo.blockentity.machine.pwr.PWRShakePreset;
import com.cytavo.client.render.DfcCameraEffects;
import com.cytavo.packet.PWRShakePayload;

import net.minecraft.world.phys.Vec3;

public final class PWRShakeClient {
	private PWRShakeClient() {
	}

	public static void receive(PWRShakePayload payload) {
		PWRShakePreset source = PWRShakePreset.source(payload.size, payload.toughness, payload.far);
		DfcCameraEffects.sourceShake(Vec3.atCenterOf(payload.position), true, source.range(), source.intensity(),
				source.curve(), source.speed(), source.duration(), source.blurDulling(), source.bloomDulling());
	}
}
