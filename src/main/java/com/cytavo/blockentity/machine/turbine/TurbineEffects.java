/*
 * Registers turbine steam particles and the highlight payload, sends a highlight of two positions
 * to one player, and plays pipe-stress sounds along a fast rotor.
 */
package com.cytavo.blockentity.machine.turbine;

import com.hbm.packet.PacketWire;
import com.cytavo.packet.TurbineHighlightPayload;
import com.cytavo.particle.TurbineSteamOptions;
import com.cytavo.sound.CursedSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public final class TurbineEffects {
	private TurbineEffects() { }

	public static void register() {
		TurbineSteamOptions.register();
		TurbineHighlightPayload.register();
	}

	public static void highlight(ServerPlayer player, BlockPos first, BlockPos second) {
		PacketWire.sendTo(new TurbineHighlightPayload(first, second), player);
	}

	public static void stress(ServerLevel level, BlockPos feet, Direction direction, int blades, double rps) {
		// Volume grows cubically above 65 rps: 100 rps gives 0.4, 82.5 rps gives 0.05, and 65 or
		// less gives 0, which plays nothing.
		float volume = (float) (Math.pow(Math.max(rps - 65D, 0D) / 35D, 3D) * 0.4D);
		if (volume <= 0F) return;
		// Plays one sound per five blades, starting one block ahead of the feet; 12 blades play at
		// offsets 1, 6 and 11.
		for (int blade = 0; blade < blades; blade += 5)
			level.playSound(null, feet.relative(direction, blade + 1), CursedSounds.PIPE_STRESS.get(),
					SoundSource.BLOCKS, volume, 0.65F);
	}
}
