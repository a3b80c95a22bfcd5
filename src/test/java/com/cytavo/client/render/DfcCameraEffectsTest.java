/*
 * Drives the DFC camera shake effects tick by tick and reads back the summed blur and bloom,
 * together with the player's view angles. Reflection replaces Minecraft's static instance with a
 * fresh client whose player is the test's LocalPlayer, and the finally block puts the previous
 * instance back. clear() runs before and after the test because the shake state is static and
 * shared. Worked numbers tie blur to (peak / 16) raised to each shake's exponent, times 0.005, and
 * bloom to (peak / 16 / 5)^6 × 0.25, summed over the active shakes.
 */
package com.cytavo.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.cytavo.TestServer;
import com.cytavo.command.OperatorShakeSettings;
import com.cytavo.entity.effect.CytavoTorexCurves;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Camera shakes: summed each client tick into blur and bloom, and moving the view only while they last. */
class DfcCameraEffectsTest {
	private static void tick(DfcClientEffects.LevelState state, int ticks) {
		for (int i = 0; i < ticks; i++) DfcCameraEffects.tick(state);
	}

	@Test
	void shakesSumIntoBlurAndBloomFadeWithDistanceAndGiveTheAimBack() throws ReflectiveOperationException {
		ClientLevel level = new ClientLevel(Level.OVERWORLD, TestServer.get().registryAccess());
		LocalPlayer player = new LocalPlayer(level, "g_shaken") {};
		player.setPos(70_200.5, 100, 0.5);
		player.setYRot(30);
		player.setXRot(10);
		// The eye position is taken before any shake, so the shock and the detonation are placed
		// relative to where the player stood.
		Vec3 eye = player.getEyePosition();
		// The shakes act on the client's own player.
		Field instance = Minecraft.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Object previous = instance.get(null);
		Minecraft client = new Minecraft();
		client.player = player;
		instance.set(null, client);
		DfcClientEffects.LevelState state = new DfcClientEffects.LevelState();
		DfcCameraEffects.clear();
		try {
			// Felt anywhere at full strength: a smooth sway of 4 at speed 4 for a second (peak 16),
			// and a simple jitter of 2 (peak 8) for half a second with blur exponent 1.
			DfcCameraEffects.operatorShake(null, new OperatorShakeSettings(true, 100, 4, 2, 4, 1, 16, 2, 16, 6, CytavoTorexCurves.NONE));
			DfcCameraEffects.operatorShake(null, new OperatorShakeSettings(false, 100, 2, 2, 4, 0.5F, 16, 1, 16, 6, CytavoTorexCurves.NONE));
			// A shock arc reaches 150 blocks, not 151.
			DfcCameraEffects.shock(eye.add(151, 0, 0));
			tick(state, 1);
			// The sway's 16 / 16 gives 0.005. The jitter's 8 / 16 to the power 1 gives 0.0025.
			assertEquals(0.005F + 0.0025F, DfcCameraEffects.blur, 1e-7F);
			// 16 / 16 / 5 = 0.2 and 8 / 16 / 5 = 0.1; each is raised to the sixth power, then the
			// sum is multiplied by 0.25.
			assertEquals((float) ((Math.pow(0.2, 6) + Math.pow(0.1, 6)) * 0.25), DfcCameraEffects.bloom, 1e-12F);
			// While the shakes run, the player's yaw is moved away from 30.
			assertNotEquals(30, player.getYRot());
			// The jitter ends after its 10 ticks, the sway after its 20; then the view is where it was.
			tick(state, 10);
			// After 11 ticks only the sway is left.
			assertEquals(0.005F, DfcCameraEffects.blur, 1e-7F);
			tick(state, 10);
			assertEquals(0, DfcCameraEffects.blur);
			assertEquals(0, DfcCameraEffects.bloom);
			// After 21 ticks both shakes are over, and yaw and pitch are back to 30 and 10 within
			// 1e-3.
			assertEquals(30, player.getYRot(), 1e-3F);
			assertEquals(10, player.getXRot(), 1e-3F);

			// A detonation 150 blocks out of its 300 keeps an eighth (cube falloff), easing out over 80 ticks.
			DfcCameraEffects.detonation(eye.add(0, 0, 150));
			tick(state, 1);
			double peak = 12 * 0.125 * Math.pow(2, -10 / 80D) * 8;
			// The detonation uses the same blur and bloom formulas as the operator shakes, fed
			// with its own peak.
			assertEquals((float) (Math.pow(peak / 16, 2) * 0.005), DfcCameraEffects.blur, 1e-8F);
			assertEquals((float) (Math.pow(peak / 16 / 5, 6) * 0.25), DfcCameraEffects.bloom, 1e-10F);
			tick(state, 79);
			// After 80 ticks in total the detonation has faded completely.
			assertEquals(0, DfcCameraEffects.blur);
			assertEquals(30, player.getYRot(), 1e-3F);

			// Half way through a bounce-out ease the curve is at 0.765625, so the jitter keeps the rest.
			DfcCameraEffects.operatorShake(null, new OperatorShakeSettings(false, 100, 4, 2, 4, 1, 16, 1, 16, 6, CytavoTorexCurves.parse("bounceOut")));
			tick(state, 10);
			// 1 - 0.765625 = 0.234375 of the full-strength blur 0.005 remains.
			assertEquals(0.234375F * 0.005F, DfcCameraEffects.blur, 1e-8F);
		} finally {
			// Clearing again keeps shakes left over from this test out of other tests.
			DfcCameraEffects.clear();
			instance.set(null, previous);
		}
	}
}
