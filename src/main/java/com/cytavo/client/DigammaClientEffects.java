/*
 * Produces the client-side effects of the digamma crater biome and of the player's digamma dose:
 * an ambient loop, heartbeat sounds with vignette pulses, floating messages, camera jitter and
 * static noise. Most of the state lives in a LevelState attached to each client level through
 * CursedClientLevel. The ambience handle and the static countdown are static fields shared across
 * levels, and clear() resets them. tick() advances the state at most once per game tick and never
 * while paused, while the render-side getters only read the current level's state. force() starts
 * a five-tick static burst, and when that burst ends tick() forces the world config and plays the
 * record sound.
 */
package com.cytavo.client;

import com.hbm.extprop.LivingHazards;
import com.hbm.packet.PacketWire;
import com.hbm.util.GameTime;
import com.cytavo.client.render.DigammaPostEffects;
import com.cytavo.packet.DigammaActionPayload;
import com.cytavo.sound.CursedSounds;
import com.cytavo.world.CursedWorldClientConfig;
import com.cytavo.world.biome.CursedBiomes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class DigammaClientEffects {
	/**
	 * x and y are fractions of the GUI width and height, and scale multiplies the text size.
	 * lifetime is measured in the units of elapsed, which grows by 0.05 each tick, so a lifetime
	 * of 5 lasts 100 ticks.
	 */
	public record Message(Component text,float x,float y,float scale,float lifetime) {}

	/// Client-cosmetic state, parked on the level. The ambience sound handle
	/// and the static timer stay static.
	public static final class LevelState {
		private final List<TimedMessage> messages = new ArrayList<>();
		/**
		 * A sentinel value, so that the first tick() on a new state is processed.
		 */
		private long lastTick = Long.MIN_VALUE;
		/**
		 * Ranges from 0 to 1 and moves by 0.01 per tick, so it takes 100 ticks to reach full
		 * volume or to fade out.
		 */
		private double ambienceVolume;
		/**
		 * Counts up to 17, then triggers a heartbeat and starts again from 0.
		 */
		private int beatTicks;
		/**
		 * Set to 10 on each heartbeat and counted down by one per tick. vignetteAlpha() reads it.
		 */
		private int vignetteTicks;
		/// Offset into the noise texture, rerolled every tick while static plays.
		private int noiseOffset;
		/**
		 * Gaussian camera offset, rerolled every tick from the dose.
		 */
		private double cameraOffset;
		private float dose;
		private float messageTimer;
		/**
		 * The first message roll comes after 5 units, which is 100 ticks. Later gaps are drawn
		 * between 1 and 4.
		 */
		private float nextMessage = 5;
	}

	/**
	 * jitterX and jitterY are rerolled every tick within plus or minus 2 GUI pixels.
	 */
	private static final class TimedMessage {
		final Message message;
		float elapsed;
		float jitterX;
		float jitterY;

		TimedMessage(Message message) {
			this.message = message;
		}
	}

	/**
	 * Its tick() does nothing, so the volume changes only through setGain, which
	 * DigammaClientEffects.tick() calls.
	 */
	private static final class Ambience extends net.minecraft.client.resources.sounds.AbstractTickableSoundInstance {
		Ambience() {
			super(CursedSounds.AMBIENCE.get(), net.minecraft.sounds.SoundSource.AMBIENT, net.minecraft.util.RandomSource.create());
			this.looping = true;
			this.relative = true;
			this.attenuation = net.minecraft.client.resources.sounds.SoundInstance.Attenuation.NONE;
		}

		void setGain(float gain) {
			this.volume = gain;
		}

		@Override
		public void tick() {
		}
	}

	private static final Random RANDOM = new Random();
	@Nullable
	private static Ambience ambience;
	/**
	 * Counts down the static burst started by force(). It is shared by all levels.
	 */
	private static int staticTicks;

	private DigammaClientEffects() {
	}

	/**
	 * When schizo mode is on, this counts as in the biome anywhere, as long as a level and a
	 * player exist.
	 */
	public static boolean inBiome() {
		Minecraft minecraft = Minecraft.getInstance();
		return minecraft.level != null && minecraft.player != null
			&& (CursedWorldClientConfig.schizoMode()
				|| minecraft.level.getBiome(minecraft.player.blockPosition())
					.is(CursedBiomes.DIGAMMA_CRATER));
	}

	public static void clear() {
		if (ambience != null) Minecraft.getInstance().getSoundManager().stop(ambience);
		ambience = null;
		DigammaPostEffects.close();
		staticTicks = 0;
		CursedWorldClientConfig.forced(false);
	}

	private static LevelState state(ClientLevel level) {
		return CursedClientLevel.of(level).cytavo$digamma();
	}

	private static LevelState current() {
		return state(Minecraft.getInstance().level);
	}

	public static void tick() {
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		if (level == null || minecraft.player == null) return;
		LevelState state = state(level);
		// tick() may be called more than once within the same game tick. Comparing against
		// lastTick makes the logic inside run only once per tick, and not at all while paused.
		if (!minecraft.isPaused() && GameTime.ticks() != state.lastTick) {
			state.lastTick = GameTime.ticks();
			if (state.vignetteTicks > 0) state.vignetteTicks--;
			// The decrement runs only while the count is positive, so the end of the burst fires
			// exactly once, on the tick it reaches 0.
			if (staticTicks > 0 && --staticTicks == 0) {
				CursedWorldClientConfig.forced(true);
				minecraft.getSoundManager().play(new net.minecraft.client.resources.sounds.SimpleSoundInstance(
					CursedSounds.RECORD.get().location(),
					net.minecraft.sounds.SoundSource.MASTER,
					0.25F,
					0.7F,
					net.minecraft.client.resources.sounds.SoundInstance.createUnseededRandom(),
					false,
					0,
					net.minecraft.client.resources.sounds.SoundInstance.Attenuation.NONE,
					0,
					0,
					0,
					true
				));
			}
			int upperBound = 30000;
			// Has a 1 in 30000 chance per tick, which at 20 ticks a second is about once every 25
			// minutes. The other conditions are: not spectator or creative, in the biome, above 6
			// health, and in first person.
			if (!minecraft.player.isSpectator() && !minecraft.player.isCreative()
				&& inBiome() && minecraft.player.getHealth() > 6F
				&& level.getRandom().nextInt(upperBound) == 0
				&& minecraft.options.getCameraType().isFirstPerson())
				PacketWire.sendToServer(new DigammaActionPayload(
					0,
					0,
					CursedWorldClientConfig.schizoMode()
				));
			if (inBiome()) {
				state.ambienceVolume = Math.min(state.ambienceVolume + 0.01, 1);
				// Plays a heartbeat every 17 ticks while in the biome and starts a 10-tick
				// vignette pulse.
				if (++state.beatTicks >= 17) {
					state.beatTicks = 0;
					state.vignetteTicks = 10;
					minecraft.getSoundManager().play(new net.minecraft.client.resources.sounds.SimpleSoundInstance(
						CursedSounds.BEAT.get().location(),
						net.minecraft.sounds.SoundSource.MASTER,
						0.25F,
						1F,
						net.minecraft.client.resources.sounds.SoundInstance.createUnseededRandom(),
						false,
						0,
						net.minecraft.client.resources.sounds.SoundInstance.Attenuation.NONE,
						0,
						0,
						0,
						true
					));
				}
			} else
				state.ambienceVolume = Math.max(state.ambienceVolume - 0.01, 0);
			// Example: a digamma of 10 gives a dose of 1.0, and a digamma of 5 gives 0.5^0.666,
			// about 0.63.
			state.dose = (float)Math.pow(LivingHazards.digamma(minecraft.player) / 10D, 0.666D);
			// Ages each message by 0.05 and drops it once elapsed passes its lifetime.
			for (Iterator<TimedMessage> it = state.messages.iterator(); it.hasNext();) {
				TimedMessage message = it.next();
				message.elapsed += 0.05F;
				if (message.elapsed > message.message.lifetime()) it.remove();
			}
			state.messageTimer += 0.05F;
			if (state.messageTimer >= state.nextMessage) {
				state.messageTimer = 0;
				state.nextMessage = RANDOM.nextFloat() * 3 + 1;
				// A message appears with probability dose minus 0.1, limited to the range 0 to 1.
				// A dose of 0.63 gives about 53 percent, and a dose of 1.1 or more always shows
				// one.
				if (RANDOM.nextFloat() + 0.1F < state.dose) {
					MutableComponent text = Component.translatable("gui.digamma_message." + RANDOM.nextInt(10));
					float x = RANDOM.nextFloat() - 0.5F;
					// x starts from the centre and is offset by up to 0.5, with the offset shrunk
					// by text length. A 30-character text can land between 0.25 and 0.75, and
					// texts of 60 or more characters stay centred.
					state.messages.add(new TimedMessage(new Message(
						text,
						0.5F + x * Math.max(0, 1 - text.getString().length() / 60F),
						0.1F + RANDOM.nextFloat() * 0.8F,
						1 + RANDOM.nextFloat(),
						5 + RANDOM.nextFloat() * 4F
					)));
				}
			}
			for (TimedMessage message : state.messages) {
				message.jitterX = RANDOM.nextFloat() * 4F - 2F;
				message.jitterY = RANDOM.nextFloat() * 4F - 2F;
			}
			// No shake at a dose of 0.25 or below. Above that, the standard deviation rises
			// linearly to 0.065 at a dose of 1.
			state.cameraOffset = state.dose <= 0.25F ? 0 : RANDOM.nextGaussian() * ((state.dose - 0.25F) / 0.75F) * 0.065D;
			// The noise offset changes only while static is playing, so the static texture holds
			// still when the burst ends.
			if (staticTicks > 0)
				state.noiseOffset = level.getRandom().nextInt(1280);
		}
		// This runs outside the per-tick guard, so the ambient loop follows the volume even while
		// paused. A stopped instance is replaced with a new one.
		if (state.ambienceVolume > 0) {
			if (ambience == null || ambience.isStopped()) ambience = new Ambience();
			ambience.setGain((float)state.ambienceVolume);
			if (!minecraft.getSoundManager().isActive(ambience))
				minecraft.getSoundManager().play(ambience);
		} else if (ambience != null) {
			minecraft.getSoundManager().stop(ambience);
			ambience = null;
		}
	}

	public static float dose(ClientLevel level) {
		return state(level).dose;
	}

	public static int staticTicks() {
		return staticTicks;
	}

	public static float noiseOffset() {
		// Maps the 0 to 1279 offset into the range from 0 to just under 1280/2160, about 0.59.
		return current().noiseOffset / 2160F;
	}

	/**
	 * Does nothing in schizo mode. Otherwise it expects a client level to be present, because the
	 * level's random source is used.
	 */
	public static void force() {
		if (CursedWorldClientConfig.schizoMode()) return;
		ClientLevel level = Minecraft.getInstance().level;
		Minecraft.getInstance().getSoundManager().play(new net.minecraft.client.resources.sounds.SimpleSoundInstance(
			CursedSounds.STATIC.get().location(),
			net.minecraft.sounds.SoundSource.MASTER,
			0.25F,
			1F,
			net.minecraft.client.resources.sounds.SoundInstance.createUnseededRandom(),
			false,
			0,
			net.minecraft.client.resources.sounds.SoundInstance.Attenuation.NONE,
			0,
			0,
			0,
			true
		));
		staticTicks = 5;
		state(level).noiseOffset = level.getRandom().nextInt(1280);
	}

	/**
	 * Removes half of the horizontal motion and adds a push of 0.4 along a direction within 45
	 * degrees of where the player faces. On the ground it also adds a small hop, with vertical
	 * speed capped near 0.4.
	 */
	public static void backstab() {
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		if (player == null) return;
		float power = 0.4F;
		float yaw = player.getYRot() + minecraft.level.getRandom().nextFloat() * 90 - 45;
		float dx = (float)Math.sin(yaw / 180 * Math.PI);
		float dz = (float)-Math.cos(yaw / 180 * Math.PI);
		float length = (float)Math.sqrt(dx * dx + dz * dz);
		Vec3 motion = player.getDeltaMovement();
		double y = player.onGround() ? Math.min(motion.y / 2 + power, 0.4000000059604645D) : motion.y;
		player.setDeltaMovement(motion.x / 2 - (double)dx / length * power, y, motion.z / 2 - (double)dz / length * power);
	}

	public static float vignetteAlpha(float partialTick) {
		int ticks = current().vignetteTicks;
		// The pulse counts down from 10 to 0, so sin(ticks/10 pi) rises and falls. It peaks at 0.4
		// when ticks is 5 and is 0 at both ends.
		return ticks <= 0 ? 0 : (float)Math.sin((ticks - partialTick) / 10F * Math.PI) / 2.5F;
	}

	public static void extractMessages(GuiGraphicsExtractor graphics) {
		Font font = Minecraft.getInstance().font;
		for (TimedMessage timed : current().messages) {
			Message message = timed.message;
			// Moves to the message anchor plus jitter, then scales, then shifts by half the text
			// size so that the text is centred on the anchor.
			graphics.pose().pushMatrix();
			graphics.pose().translate(graphics.guiWidth() * message.x() + timed.jitterX,
				graphics.guiHeight() * message.y() + timed.jitterY);
			graphics.pose().scale(message.scale());
			graphics.pose().translate(-font.width(message.text()) / 2F, -font.lineHeight / 2F);
			graphics.text(font, message.text(), 0, 0, -1, false);
			graphics.pose().popMatrix();
		}
	}

	public static double cameraJitter() {
		return current().cameraOffset;
	}
}
