package com.cytavo.client.render;

import com.cytavo.client.particle.NullVisual;

import dev.engine_room.flywheel.api.visual.Effect;
import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/// A client-side `null` figure standing at a fixed position and turning to face
/// the player. Drawn as a Flywheel effect or, without Flywheel, natively.
public final class NullActor implements Effect {
	private final ClientLevel level;
	public final Vec3 position;

	/// Cleared on eviction; frames of an evicted figure are no longer visible.
	public volatile boolean alive = true;
	/// The most recent frame snapshot.
	public volatile NullFrame frame;

	// Brain state.
	private int age;
	private float headYaw, prevHeadYaw;
	private float pitch, prevPitch;
	private float bodyYaw, prevBodyYaw;
	/// The head yaw the current settle streak is measured from.
	private float referenceYaw;
	private int settledTicks;

	public NullActor(ClientLevel level, Vec3 position) {
		this.level = level;
		this.position = position;
	}

	@Override
	public ClientLevel level() {
		return level;
	}

	@Override
	public EffectVisual<?> visualize(VisualizationContext context, float partialTicks) {
		return new NullVisual(context, this);
	}

	/// Brain step, once per tick.
	void tick(Vec3 player, double playerEyeY) {
		// Previous values are stored before anything moves, so prepare can interpolate between the
		// last two ticks.
		prevBodyYaw = bodyYaw;
		prevHeadYaw = headYaw;
		prevPitch = pitch;
		age++;

		// compute the turn streak against a rest-yaw reference
		float maxBodyDelta = 75.0f;
		// A head swing of more than 15 degrees restarts the streak from the new yaw. After 10
		// quiet ticks the body's allowed lag shrinks linearly to zero over the next 10. At 15
		// ticks it is 37.5 degrees, and from 20 ticks on the body snaps to the head.
		if (Math.abs(headYaw - referenceYaw) > 15.0f) {
			settledTicks = 0;
			referenceYaw = headYaw;
		} else {
			settledTicks++;
			if (settledTicks > 10)
				maxBodyDelta = 75.0f * Math.max(1.0f - (float) (settledTicks - 10) / 10.0f, 0.0f);
		}

		// body trails the head, limited rate
		bodyYaw = headYaw - Mth.clamp(Mth.wrapDegrees(headYaw - bodyYaw), -maxBodyDelta, maxBodyDelta);

		double dx = player.x - position.x;
		double dz = player.z - position.z;
		// The height difference is measured from 1.53 above the figure's feet, the point the pitch
		// aims from.
		double dy = playerEyeY - (position.y + 1.53f);

		// Minus 90 converts atan2's angle to Minecraft yaw, where 0 faces +Z. A player straight
		// along +Z gives 90 - 90 = 0.
		float targetYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
		// Negated so a player above the figure gives a negative pitch, which is looking up.
		float targetPitch = (float) (-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0 / Math.PI);

		// Turn the head toward the player at a limited rate
		headYaw += Mth.clamp(Mth.wrapDegrees(targetYaw - headYaw), -10.0f, 10.0f);
		// wrapDegrees takes the short way around. Yaw turns at most 10 degrees per tick, pitch at
		// most 40.
		pitch += Mth.clamp(Mth.wrapDegrees(targetPitch - pitch), -40.0f, 40.0f);
	}

	/// Tick-to-frame interpolation plus the per-frame model jitter.
	NullFrame prepare(Vec3 player, float partialTick, long generation) {
		double distance = player.distanceTo(position);
		// 0 at 20 blocks, rising quadratically to 1 at 40 blocks and capped there. At 30 blocks it
		// is 0.25.
		float distortionFactor = (float) Math.min(Math.pow(Math.max(distance - 20, 0) / 20, 2), 1.0);

		// Per-frame model jitter, strongest for near figures
		RandomSource random = level.getRandom();
		// The jitter standard deviation is 0.05 at 20 blocks and 0 from 40 blocks on.
		double jitterScale = 0.05 * (1.0F - distortionFactor);
		double jitterX = random.nextGaussian() * jitterScale;
		double jitterY = random.nextGaussian() * jitterScale;
		double jitterZ = random.nextGaussian() * jitterScale;

		// Random alpha flicker, stronger for far figures
		float alphaMod = 1.0F - (random.nextFloat() * 0.95f) * (0.75f * distortionFactor + 0.25f);

		// Interpolated through wrapDegrees so a yaw crossing ±180 does not spin the long way
		// round.
		float bodyYaw = prevBodyYaw + Mth.wrapDegrees(this.bodyYaw - prevBodyYaw) * partialTick;
		float headYaw = prevHeadYaw + Mth.wrapDegrees(this.headYaw - prevHeadYaw) * partialTick;

		return new NullFrame(this, generation, position,
				NullPose.parts(bodyYaw, headYaw, Mth.lerp(partialTick, prevPitch, pitch), age + partialTick, jitterX, jitterY, jitterZ),
				distortionFactor, alphaMod, LightCoordsUtil.getLightCoords(level, BlockPos.containing(position)));
	}
}
