package com.cytavo.items.tool;

import com.hbm.sound.EntitySounds;
import com.hbm.util.ContaminationUtil;
import com.hbm.util.TickPhase;
import com.cytavo.sound.CursedSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * Geiger counter clicks. Each rate band sets a bit in a mask; one set bit is
 * picked at random and its position selects the sound, with the lowest bit
 * meaning silence.
 */
public final class CursedGeigerAudio {
	private CursedGeigerAudio() {
	}

	/** @return the 1-based click sound for the rad rate, or 0 for no click. */
	public static int pick(double rate, RandomSource random) {
		// The negated comparison makes NaN return 0 as well.
		if (!(rate > 1E-5D)) return 0;
		int buckets = 0;
		// The bands cover every rate above the threshold, so the mask always has a set bit and
		// nextInt never gets 0. Bits 0x001 and 0x002 both map to 0: at 0.5 that is silence two
		// times in three, sound 1 otherwise. At 25, sounds 2 and 3 are equally likely; from 1300
		// up only sound 9.
		if (rate < 1D) buckets |= 0x001;
		if (rate < 5D) buckets |= 0x002;
		if (rate < 10D) buckets |= 0x004;
		if (rate >= 10D && rate < 40D) buckets |= 0x008;
		if (rate >= 20D && rate < 60D) buckets |= 0x010;
		if (rate >= 40D && rate < 90D) buckets |= 0x020;
		if (rate >= 70D && rate < 130D) buckets |= 0x040;
		if (rate >= 100D && rate <= 350D) buckets |= 0x080;
		if (rate >= 300D && rate <= 800D) buckets |= 0x100;
		if (rate >= 700D && rate <= 1600D) buckets |= 0x200;
		if (rate >= 1300D) buckets |= 0x400;
		int chosen = random.nextInt(Integer.bitCount(buckets));
		// clear the lowest set bits until the chosen one is lowest
		while (chosen-- > 0) buckets &= buckets - 1;
		return Math.max(0, Integer.numberOfTrailingZeros(buckets) - 1);
	}

	/** The playback pitch, raised slightly for rates above 50, capped at 1.1. */
	public static float pitch(double rate) {
		// Between 50 and 200 the pitch falls below 1, for example about 0.997 at 100; it reaches
		// the 1.1 cap at 3700.
		return rate > 50D ? Math.min(1F + (float)((rate - 200D) / 35000D), 1.1F) : 1F;
	}

	/** Every 5 ticks: plays a click for the player's rad rate, or a rare one without radiation. */
	public static void tick(ServerLevel level, Player player) {
		if (!TickPhase.every(player, 5L)) return;
		double rate = ContaminationUtil.getPlayerRads(player);
		int index = rate > 1E-5D
				? CursedGeigerAudio.pick(rate, level.getRandom())
				: level.getRandom().nextInt(100) == 0 ? 1 : 0;
		if (index > 0)
			EntitySounds.play(player, player.getX(), player.getY(), player.getZ(),
					CursedSounds.GEIGER[index - 1].get(), SoundSource.PLAYERS, 1F,
					rate > 1E-5D ? CursedGeigerAudio.pitch(rate) : 1F);
	}
}
