package com.cytavo.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/** Whether an entity is at least eight blocks below the surface of its column, rising through any liquid first. */
public final class CursedCraterExposure {
	private CursedCraterExposure() { }

	public static boolean underground(Entity entity) {
		Level level = entity.level();
		BlockPos pos = entity.blockPosition();
		int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
		// Climbing stops at the level's max Y, so a column of liquid cannot loop forever.
		while (pos.getY() < level.getMaxY() && level.getBlockState(pos).liquid())
			pos = pos.above();
		// With a surface of 70, the entity counts as underground at y 62 or below.
		return pos.getY() <= surface - 8;
	}

	/** Same check, reading heights and block states from the already loaded chunk. */
	public static boolean underground(Entity entity, LevelChunk column) {
		BlockPos pos = entity.blockPosition();
		// The chunk overload reports the top block, so adding 1 matches the level-wide height
		// above. The & 15 gives chunk-local coordinates.
		int surface = column.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX() & 15, pos.getZ() & 15) + 1;
		while (pos.getY() < entity.level().getMaxY() && column.getBlockState(pos).liquid())
			pos = pos.above();
		return pos.getY() <= surface - 8;
	}
}
