/*
 * Casts a 500-block ray from the player's feet along the view vector, clipping block outlines and
 * ignoring fluids; a miss is replaced by the point from CursedItemAiming.lastAir.
 */
package com.cytavo.items.tool;

import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.dfc.DfcAiming;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Creative-mode aiming ray: a 500-block clip with the last air block as the
 * fallback on a miss, both limited to loaded chunks.
 */
public final class CursedDiscordTrace {
	private CursedDiscordTrace() {
	}

	public static @Nullable BlockHitResult creative(Level level, Player player) {
		Vec3 from = player.position();
		Vec3 direction = player.getViewVector(1F);
		Vec3 to = from.add(direction.scale(500D));
		BlockHitResult hit = DfcAiming.segment(level, from, to, null, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE);
		// This check runs before the miss test, so a miss whose block lies in an unloaded chunk
		// gives null without trying lastAir, whose result is checked the same way.
		if (ChunkUtil.chunkIfLoaded(level, hit.getBlockPos()) == null) return null;
		if (hit.getType() != HitResult.Type.MISS) return hit;
		BlockHitResult last = CursedItemAiming.lastAir(from, to);
		return ChunkUtil.chunkIfLoaded(level, last.getBlockPos()) == null ? null : last;
	}
}
