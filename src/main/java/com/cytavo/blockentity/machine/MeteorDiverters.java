package com.cytavo.blockentity.machine;

import com.hbm.capability.Binding;
import com.hbm.capability.ForeignBridges;
import com.hbm.entity.projectile.MeteorEntity;
import com.cytavo.data.CursedWorldData;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.border.WorldBorder;

/**
 * Keeps meteors from landing near an active diverter: a meteor over a protected chunk is discarded and
 * an identical one respawned outside the protected area, at the same height and with the same motion.
 * <p>
 * Carries no state of its own. Each level keeps its loaded diverters, keyed by position
 * ({@link ServerLevel#cytavo$meteorDiverters()}).
 */
public final class MeteorDiverters {

	/**
	 * Static helpers only; never instantiated.
	 */
	private MeteorDiverters() {}

	/**
	 * Indexes a loaded diverter by position. A {@link Binding} registered through {@link ForeignBridges}
	 * removes it from the index when severed (only if the entry is still this diverter) and puts it back
	 * when rearmed.
	 */
	public static void loaded(ServerLevel level, MeteorDiverterBlockEntity diverter) {
		// Keyed by packed block position, so a second diverter at the same position replaces the
		// first entry.
		level.cytavo$meteorDiverters().put(diverter.getBlockPos().asLong(), diverter);
		ForeignBridges.of(diverter).bind(new Indexed(diverter));
	}

	private record Indexed(MeteorDiverterBlockEntity diverter) implements Binding {
		@Override
		public void sever() {
			((ServerLevel) diverter.getLevel()).cytavo$meteorDiverters().remove(diverter.getBlockPos().asLong(), diverter);
		}

		@Override
		public void rearm(BlockEntity be) {
			((ServerLevel) diverter.getLevel()).cytavo$meteorDiverters().put(diverter.getBlockPos().asLong(), diverter);
		}
	}

	/**
	 * Whether any active diverter in the level lies within the configured chunk radius of the given
	 * position. Every loaded diverter is tested directly.
	 */
	public static boolean protects(ServerLevel level, double x, double z) {
		Long2ObjectOpenHashMap<MeteorDiverterBlockEntity> loaded = level.cytavo$meteorDiverters();
		if (loaded.isEmpty())
			return false;
		// The radius is a square (Chebyshev) distance in chunks. Radius 2 covers a 5x5 chunk area
		// centred on the diverter.
		long radius = CursedWorldData.DIVERTER_RADIUS_CHUNKS.get();
		int chunkX = chunk(x);
		int chunkZ = chunk(z);
		for (MeteorDiverterBlockEntity diverter : loaded.values()) {
			BlockPos at = diverter.getBlockPos();
			// Widened to long so the subtraction cannot overflow at extreme chunk coordinates.
			if (Math.abs((long) SectionPos.blockToSectionCoord(at.getX()) - chunkX) > radius)
				continue;
			if (Math.abs((long) SectionPos.blockToSectionCoord(at.getZ()) - chunkZ) > radius)
				continue;
			// The cheap position tests come first, so active() is only asked of diverters in
			// range.
			if (diverter.active(level)) return true;
		}
		return false;
	}

	private static int chunk(double coordinate) {
		// Floors first so negative coordinates land in the right chunk: x = -0.5 is block -1,
		// which is chunk -1. Plain truncation would give 0.
		return SectionPos.blockToSectionCoord(Mth.floor(coordinate));
	}

	/**
	 * Moves a meteor over a protected area outward in a random direction, one radius-sized step at a time,
	 * until it is clear of protection or outside the world border. The entity is discarded and, if the exit
	 * point is inside the border and loaded, a fresh one is added there rather than moved.
	 *
	 * @return {@code true} if the meteor was diverted, {@code false} if no diverter covers it
	 */
	public static boolean divert(ServerLevel level, MeteorEntity meteor) {
		double x = meteor.getX();
		double z = meteor.getZ();
		if (!protects(level, x, z))
			return false;
		// steps are at least one chunk long
		double angle = meteor.getRandom().nextDouble() * Math.PI * 2;
		// A radius of 0 still steps 16 blocks; otherwise the loop would never leave the start. A
		// radius of 3 gives 48-block steps.
		double stepSize = Math.max(CursedWorldData.DIVERTER_RADIUS_CHUNKS.get(), 1) * 16.0;
		double stepX = Math.cos(angle) * stepSize;
		double stepZ = Math.sin(angle) * stepSize;
		WorldBorder border = level.getWorldBorder();
		do {
			x += stepX;
			z += stepZ;
		} while (border.isWithinBounds(x, z) && protects(level, x, z));
		meteor.discard();
		// outside the border or in an unloaded chunk: the meteor is simply dropped
		if (!border.isWithinBounds(x, z) || !level.hasChunkAt(BlockPos.containing(x, meteor.getY(), z)))
			return true;
		MeteorEntity moved = new MeteorEntity(level);
		moved.safe = meteor.safe;
		// Only the safe flag, height and motion carry over, and rotation is reset to zero.
		moved.snapTo(x, meteor.getY(), z, 0, 0);
		moved.setDeltaMovement(meteor.getDeltaMovement());
		level.addFreshEntity(moved);
		return true;
	}
}
