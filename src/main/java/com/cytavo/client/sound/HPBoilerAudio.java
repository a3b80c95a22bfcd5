/*
 * Plays a boiler loop whose volume, range, pitch and timeout can be changed while it runs. start
 * marks it playing and replaces the instance only once it has stopped; stop clears the flag and
 * stops it. Each tick the loop fades volume linearly with the local player's distance, copies the
 * current pitch, and once per game tick ages itself, stopping once age exceeds keepAlive. The
 * owner must call refresh more often than that to keep the sound going.
 */
package com.cytavo.client.sound;

import com.hbm.sound.ModSounds;
import com.hbm.sound.SoundHandle;
import com.hbm.util.GameTime;
import com.cytavo.blockentity.machine.HPBoilerBlockEntity;

public final class HPBoilerAudio implements SoundHandle {

	private final HPBoilerBlockEntity owner;
	/**
	 * Reused by every start until it has been stopped, then replaced.
	 */
	private Loop sound;
	private boolean playing;
	private float volume = 0.125f;
	private float range = 10;
	private float pitch = 1;
	/**
	 * Game ticks without a refresh after which the loop stops itself.
	 */
	private int keepAlive = 20;
	private int age;
	/**
	 * Starts at Long.MIN_VALUE so the first tick always counts as a new game tick.
	 */
	private long lastTick = Long.MIN_VALUE;

	public HPBoilerAudio(HPBoilerBlockEntity owner) {
		this.owner = owner;
		sound = new Loop();
	}

	@Override
	public void start() {
		playing = true;
		// Age is reset only when a stopped instance is replaced; restarting a live one keeps its
		// age.
		if (sound.isStopped()) {
			sound = new Loop();
			age = 0;
		}
		net.minecraft.client.sounds.SoundManager manager = net.minecraft.client.Minecraft.getInstance().getSoundManager();
		if (!manager.isActive(sound)) manager.play(sound);
	}

	@Override
	public void stop() {
		playing = false;
		// Marks the instance itself as stopped, so the next start builds a new Loop instead of
		// reusing this one.
		sound.retire();
		net.minecraft.client.Minecraft.getInstance().getSoundManager().stop(sound);
	}

	public boolean isPlaying() {
		return playing && !sound.isStopped()
			&& net.minecraft.client.Minecraft.getInstance().getSoundManager().isActive(sound);
	}

	public void refresh() {
		age = 0;
	}
	public void setTimeout(int ticks) {
		keepAlive = ticks;
	}
	public void setVolume(float VOL) {
		volume = VOL;
	}
	public void setRange(float RT) {
		range = RT;
	}
	public void setPitch(float PT) {
		pitch = PT;
	}
	public float getPitch() {
		return pitch;
	}
	public boolean isLooping() {
		return true;
	}

	private final class Loop extends net.minecraft.client.resources.sounds.AbstractTickableSoundInstance {
		Loop() {
			super(ModSounds.BOILER_LOOP.get(), net.minecraft.sounds.SoundSource.BLOCKS, net.minecraft.util.RandomSource.create());
			x = owner.getBlockPos().getX();
			y = owner.getBlockPos().getY();
			z = owner.getBlockPos().getZ();
			attenuation = net.minecraft.client.resources.sounds.SoundInstance.Attenuation.NONE;
			looping = true;
		}

		void retire() {
			stop();
		}

		@Override
		public void tick() {
			if (!playing) {
				stop();
				return;
			}
			net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
			// Without a local player distance counts as 0, giving full volume; with the defaults
			// 0.125 and 10, a player 5 blocks away gets 5/10 * -0.125 + 0.125 = 0.0625.
			double distance = player == null ? 0 : Math.sqrt(Math.pow(x - player.getX(), 2) + Math.pow(y - player.getY(), 2)
				+ Math.pow(z - player.getZ(), 2));
			// linear fade from the configured volume down to zero at the configured range
			volume = (float)distance / range * -HPBoilerAudio.this.volume + HPBoilerAudio.this.volume;
			pitch = HPBoilerAudio.this.pitch;
			long gameTime = GameTime.ticks();
			// Ticks can come more than once per game tick, and this guard ages the loop only once
			// per game tick.
			if (gameTime != lastTick){
				lastTick = gameTime;
				// The check comes before the increment, so with keepAlive 20 and no refresh the
				// loop stops on the 22nd game tick, when age reaches 21.
				if (age > keepAlive) stop();
				age++;
			}
		}
	}
}
