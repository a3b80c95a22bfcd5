/*
 * Keeps a client-side list of camera shakes and turns it, once per tick, into a view offset and
 * blur and bloom strengths. sourceShake, operatorShake and the named presets only append to the
 * shared list. tick ages and sums the shakes and adds noise for a held hot type-3 core. It then
 * writes blur and bloom and turns the player by the difference from the offset it applied the tick
 * before. clear empties the list and forgets the remembered offset.
 */
package com.cytavo.client.render;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.cytavo.blockentity.machine.dfc.DfcCore;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.command.OperatorShakeSettings;
import com.cytavo.entity.effect.CytavoTorexCurves;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Camera shakes and the blur and bloom strengths they drive. A shake has a source, a range, an
 * intensity and a duration; it weakens with distance as (1 - d/range)^curve and over its lifetime
 * by its ease curve. Smooth shakes sway the view along sine waves of the given speed, simple ones
 * jitter it every tick. All shakes are summed once per client tick; the view is moved only by the
 * change against the previous tick, so the aim comes back once the shakes end.
 */
public final class DfcCameraEffects {
	/// Circular blur and bloom strength of this tick, read by DfcPostEffects each frame.
	public static float blur;
	public static float bloom;
	/// View angle in degrees for one unit of shake strength.
	private static final float DEGREES = 0.25F;
	/// Default exponents of the blur and bloom response, as in operator shakes without overrides.
	private static final double BLUR_EXPONENT = 2;
	private static final double BLOOM_EXPONENT = 6;
	/**
	 * A plain ArrayList with no locking: tick iterates it and removes from it, and every add
	 * method appends to it.
	 */
	private static final List<Shake> SHAKES = new ArrayList<>();
	private static final RandomSource RANDOM = RandomSource.create();
	/// The offset currently applied to the player's view.
	private static float appliedYaw;
	private static float appliedPitch;

	private DfcCameraEffects() {}

	/// Drops every shake and the post-effect strengths; the view offset is forgotten, not undone.
	public static void clear() {
		SHAKES.clear();
		blur = 0;
		bloom = 0;
		// With the applied offset zeroed, the next tick adds its whole total to whatever view the
		// player has, instead of first taking away an old offset.
		appliedYaw = 0;
		appliedPitch = 0;
	}

	/// Sums the live shakes, ages them, and moves the view and the post strengths to the new total.
	public static void tick(DfcClientEffects.LevelState state) {
		LocalPlayer player = Minecraft.getInstance().player;
		// Without a player nothing is aged, so shakes wait instead of expiring.
		if (player == null) return;
		Vec3 eye = player.getEyePosition();
		float yaw = 0;
		float pitch = 0;
		double blurSum = 0;
		double bloomSum = 0;
		for (Iterator<Shake> iterator = SHAKES.iterator(); iterator.hasNext();) {
			Shake shake = iterator.next();
			// The age runs 1..ticks, so a shake acts on as many ticks as its duration holds.
			if (++shake.age > shake.ticks) {
				iterator.remove();
				continue;
			}
			double strength = shake.strength(eye);
			// A player out of range adds nothing to the sum, but the shake still ages and expires
			// on time.
			if (strength <= 0) continue;
			double peak;
			if (shake.smooth) {
				// The age in ticks becomes seconds, so speed is in radians per second.
				double time = shake.age / 20D;
				yaw += (float) (strength * Math.sin(time * shake.speed + shake.phaseYaw));
				// Pitch sways at half the amplitude and 1.37 times the frequency, so yaw and pitch
				// do not move in step.
				pitch += (float) (strength * 0.5 * Math.sin(time * shake.speed * 1.37 + shake.phasePitch));
				// A sway of amplitude a and angular speed s moves the view at up to a·s.
				peak = strength * shake.speed;
			} else {
				// Each axis takes a fresh uniform value in [-1, 1) every tick.
				yaw += (float) (strength * (RANDOM.nextDouble() * 2 - 1));
				pitch += (float) (strength * 0.5 * (RANDOM.nextDouble() * 2 - 1));
				// For the blur and bloom response, a jitter counts as a sway of speed 4.
				peak = strength * 4;
			}
			// With the defaults, peak 16 gives blur (16/16)^2 × 0.005 = 0.005 and bloom
			// (16/16/5)^6 × 0.25.
			blurSum += Math.pow(peak / shake.blurDulling, shake.blurExponent) * 0.005;
			bloomSum += Math.pow(peak / shake.bloomDulling / 5, shake.bloomExponent) * 0.25;
		}
		// A held type-3 core at 100 degrees or more shakes the view like the texture glitch does:
		// full strength within 3 blocks, almost nothing past the middle of 128.
		DfcChamberBlockEntity core = state.camera.core;
		// The core counts only while DfcRuntimeData is enabled. Its type and temperature are read
		// by casting it to DfcCore.
		if (core != null && DfcRuntimeData.enabled() && ((DfcCore) core).dfc$coreType() == 3
				&& ((DfcCore) core).dfc$temperature() >= 100) {
			double distance = eye.distanceTo(Vec3.atCenterOf(core.getBlockPos()));
			// At 3 blocks fade is 1. At 67 blocks the base is 1 - 64/125 = 0.488, and 0.488^12 ≈
			// 0.00018.
			double fade = Math.pow(Math.clamp(1 - (distance - 3) / 125, 0, 1), 12);
			// Gaussian noise, with yaw twice as wide as pitch.
			yaw += (float) (RANDOM.nextGaussian() * 2 * fade);
			pitch += (float) (RANDOM.nextGaussian() * fade);
		}
		blur = (float) blurSum;
		bloom = (float) bloomSum;
		// DEGREES is applied after summing, so it scales every source, the core noise included.
		yaw *= DEGREES;
		pitch *= DEGREES;
		// Taking away last tick's offset before adding the new one means the view carries only
		// this tick's total. Once every shake ends, the total is 0 and the aim returns.
		player.setYRot(player.getYRot() - appliedYaw + yaw);
		// Pitch is kept within ±90°.
		player.setXRot(Mth.clamp(player.getXRot() - appliedPitch + pitch, -90F, 90F));
		appliedYaw = yaw;
		appliedPitch = pitch;
	}

	/**
	 * A shake from a source: smooth or simple, felt within range, weakening with distance by
	 * curve; speed sets the sway frequency and duration the length in seconds. The exponential-out
	 * ease fades it.
	 */
	public static void sourceShake(Vec3 source, boolean smooth, float range, float intensity, float curve, float speed,
			float duration, double blurDulling, double bloomDulling) {
		// Shakes without an ease argument fade with EXPO_OUT.
		sourceShake(source, smooth, range, intensity, curve, speed, duration, blurDulling, bloomDulling, CytavoTorexCurves.EXPO_OUT);
	}

	/// The same with an ease curve of CytavoTorexCurves.
	public static void sourceShake(Vec3 source, boolean smooth, float range, float intensity, float curve, float speed,
			float duration, double blurDulling, double bloomDulling, int ease) {
		SHAKES.add(new Shake(source, smooth, range, intensity, curve, speed, duration,
				blurDulling, BLUR_EXPONENT, bloomDulling, BLOOM_EXPONENT, ease));
	}

	/// An operator's shake; without a position it is felt at full strength wherever the player is.
	public static void operatorShake(@Nullable Vec3 source, OperatorShakeSettings settings) {
		SHAKES.add(new Shake(source, settings.smooth(), settings.range(), settings.intensity(), settings.curve(),
				settings.speed(), settings.duration(), settings.blurDulling(), settings.blurExponent(),
				settings.bloomDulling(), settings.bloomExponent(), settings.ease()));
	}

	/// Core start-up: a long, gentle sway.
	public static void activate(Vec3 position) {
		// Range 150, intensity 2, curve 2, speed 4, 3 s, with blur and bloom dulling 32 and 16.
		sourceShake(position, true, 150, 2, 2, 4, 3, 32, 16);
	}

	/// The core enters its final phase: a strong sway felt far out.
	public static void finalPhase(Vec3 position) {
		// At full strength 8 and speed 8, peak is 64. Blur is then (64/16)^2 × 0.005 = 0.08 and
		// bloom is (64/16/5)^6 × 0.25 ≈ 0.066.
		sourceShake(position, true, 400, 8, 2, 8, 5, 16, 16);
	}

	/// One pulser beat; sent every fifth tick, so each beat is short.
	public static void pulser(Vec3 position) {
		// 0.5 s is 10 ticks, so with a beat every fifth tick two beats overlap.
		sourceShake(position, false, 250, 2, 2, 4, 0.5F, 32, 32);
	}

	public static void detonation(Vec3 position) {
		sourceShake(position, true, 300, 12, 3, 8, 4, 16, 16);
	}

	/// A Folkvangr cloud of the given radius; the anti-schrabidium cloud shakes half as hard.
	public static void folkvangr(Vec3 position, double radius, boolean antischrab) {
		// Range is 2.25 times the radius: a radius of 100 gives a range of 225.
		sourceShake(position, true, (float) (radius * 2.25), antischrab ? 6 : 12, 2, 6, 6, 16, 16);
	}

	/// A shock arc striking out of the core.
	public static void shock(Vec3 position) {
		sourceShake(position, false, 150, 4, 2, 4, 1, 32, 32);
	}

	public static void collapse(Vec3 position) {
		sourceShake(position, true, 400, 16, 2, 8, 8, 16, 16);
	}

	/// Holds a glitch core; tick shakes the view while it stays hot.
	public static void glitch(DfcChamberBlockEntity core) {
		// The core's level is cast to ClientLevel, so this only works for a core in a client
		// level.
		DfcClientEffects.state((ClientLevel) core.getLevel()).camera.hold(core);
	}

	/**
	 * The blast front of a mushroom cloud reached the player. Range grows with the amplitude so the
	 * front is still felt where it arrives; stronger blasts shake longer, 2 to 10 seconds.
	 */
	public static void torex(Vec3 position, float amplitude) {
		// Amplitude 80 gives range 800, intensity 10 and 4 s. Amplitude 400 gives range 4000, with
		// intensity capped at 24 and duration at 10 s.
		sourceShake(position, true, amplitude * 10, Math.min(amplitude / 8, 24), 1, 8, Math.clamp(amplitude / 20, 2, 10), 16, 16);
	}

	private static final class Shake {
		final @Nullable Vec3 source;
		final boolean smooth;
		final double range, intensity, curve, speed;
		final int ticks;
		final double blurDulling, blurExponent, bloomDulling, bloomExponent;
		final int ease;
		/// Random starting phases, so shakes fired together do not move in step.
		final double phaseYaw = RANDOM.nextDouble() * Math.PI * 2;
		final double phasePitch = RANDOM.nextDouble() * Math.PI * 2;
		int age;

		Shake(@Nullable Vec3 source, boolean smooth, float range, float intensity, float curve, float speed, float duration,
				double blurDulling, double blurExponent, double bloomDulling, double bloomExponent, int ease) {
			this.source = source;
			this.smooth = smooth;
			// Range and duration are taken as absolute values, so a negative one acts like its
			// positive.
			this.range = Math.abs(range);
			this.intensity = intensity;
			this.curve = curve;
			this.speed = speed;
			// Duration is in seconds; every shake lasts at least one tick.
			this.ticks = Math.max(1, Math.round(Math.abs(duration) * 20));
			this.blurDulling = blurDulling;
			this.blurExponent = blurExponent;
			this.bloomDulling = bloomDulling;
			this.bloomExponent = bloomExponent;
			this.ease = ease;
		}

		/**
		 * Intensity times the distance falloff times the ease at this age. For example range 100,
		 * curve 2 and a player 50 blocks out keeps a quarter of the intensity.
		 */
		double strength(Vec3 eye) {
			double falloff = 1;
			if (source != null) {
				double distance = source.distanceTo(eye);
				// A player at or beyond range gets nothing, which also keeps the base of pow from
				// going negative.
				if (distance >= range) return 0;
				falloff = Math.pow(1 - distance / range, curve);
			}
			// age / ticks runs from 1/ticks up to exactly 1 on the last tick.
			return intensity * falloff * CytavoTorexCurves.fade(ease, age / (double) ticks);
		}
	}
}
