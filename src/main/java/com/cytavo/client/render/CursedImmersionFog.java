package com.cytavo.client.render;

import com.hbm.platform.Platform;
import com.cytavo.inventory.fluid.CursedImmersionFluid;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/// The fog seen with the camera inside a [CursedImmersionFluid], in the fluid's colour and
/// density.
public final class CursedImmersionFog {

	private CursedImmersionFog() {
	}

	public static void init() {
		FogOverrides.register(CursedImmersionFog::select);
		// Distant Horizons gets its own fog hook, unless hbmspace is loaded.
		if (!Platform.isModLoaded("hbmspace") && Platform.isModLoaded("distanthorizons")) {
			DistantHorizonsFog.install();
		}
	}

	public static FogOverrides.@Nullable Selection select(final ClientLevel level, final Camera camera) {
		final BlockPos pos = camera.blockPosition();
		// Shifting right by 4 gives chunk coordinates. getChunkNow returns null for a chunk that
		// is not loaded, and then no override applies.
		final LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
		if (chunk == null) return null;
		final BlockState state = chunk.getBlockState(pos);
		if (!(state.getBlock() instanceof CursedImmersionFluid fluid)) return null;
		// Height is in blocks above the block's base. For example, 0.5 at y = 64 means the camera
		// counts as inside only below 64.5.
		final double height = fluid.immersionHeight(state, level, pos);
		// The camera is above the fluid surface: no override.
		if (height <= 0D || camera.position().y >= pos.getY() + height) return null;
		final Vec3 rgb = fluid.immersionFogColor();
		final float density = fluid.immersionFogDensity();
		return new FogOverrides.Selection((float)rgb.x, (float)rgb.y, (float)rgb.z, density, density < 0F);
	}
}
