/*
 * On a client level, jet adds an RBMK jump jet particle centred on top of the given block and
 * lasting JET_LIFETIME ticks; on any other level it does nothing.
 */
package com.cytavo.client;

import com.cytavo.client.particle.RBMKJumpJetParticle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Client halves of the debug action blocks. */
public final class DebugClient {
	/** Ticks the test jet lasts: long enough to watch both its 20-tick fades and the frames between. */
	private static final int JET_LIFETIME = 100;

	private DebugClient() {
	}

	/** Spawns an RBMK jump jet on top of the block, as a core that jumped would. */
	public static void jet(Level level, BlockPos pos) {
		// The particle constructor takes a ClientLevel, so a level of any other kind returns early
		// without spawning anything.
		if (!(level instanceof ClientLevel client))
			return;
		// Adding 0.5 on x and z centres the jet over the block, and adding 1 on y puts it on the
		// top face.
		Minecraft.getInstance().particleEngine.add(new RBMKJumpJetParticle(client,
				pos.getX() + 0.5D, pos.getY() + 1D, pos.getZ() + 0.5D, JET_LIFETIME));
	}
}
