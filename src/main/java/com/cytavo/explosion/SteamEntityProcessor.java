/*
 * Applies explosion damage and knockback to every entity within twice the blast size, scaled by
 * how close it is and how exposed it is. Exposure samples a grid of points over each entity's box
 * and clips a ray from each point to the centre. The clips go through the BlockGetter built in the
 * constructor, which reads loaded chunks without loading others. Damage and push both come from
 * the same force value, and attack, damage and knockbackDamping come from
 * ExplosionEntityProcessor.
 */
package com.cytavo.explosion;

import com.hbm.explosion.vanillant.ComposableExplosion;
import com.hbm.explosion.vanillant.standard.ExplosionEntityProcessor;
import com.cytavo.inventory.fluid.CoriumReactions;
import com.hbm.util.ChunkUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Vanilla explosion damage and knockback for a steam explosion, scaled by how much of each entity
 * the centre can see. The cover check reads only loaded chunks: an unloaded position counts as
 * bedrock, so it shields.
 */
public final class SteamEntityProcessor extends ExplosionEntityProcessor {
	/**
	 * Built once per processor around the level given to the constructor, so exposure reads that
	 * level and not the one passed to process.
	 */
	private final BlockGetter loaded;

	public SteamEntityProcessor(ServerLevel level) {
		loaded = new BlockGetter() {
			@Override
			public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
				// Block entities are returned only from loaded chunks.
				return ChunkUtil.blockEntityIfLoaded(level, pos);
			}

			@Override
			public BlockState getBlockState(BlockPos pos) {
				// Above or below the build height reads as air, so clips pass through.
				if (level.isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
				BlockState state = CoriumReactions.loaded(level, pos);
				return state == null ? Blocks.BEDROCK.defaultBlockState() : state;
			}

			@Override
			public FluidState getFluidState(BlockPos pos) {
				return getBlockState(pos).getFluidState();
			}

			@Override
			public int getHeight() {
				return level.getHeight();
			}

			@Override
			public int getMinY() {
				return level.getMinY();
			}
		};
	}

	@Override
	public void process(ComposableExplosion explosion, ServerLevel level, double x, double y, double z, float size) {
		// Example: size 4 reaches 8 blocks; an entity 2 blocks away has scaled = 0.25 and, if
		// fully exposed, force 0.75.
		double range = size * 2.0;
		// A zero size hurts nothing and keeps range from being a divisor of zero.
		if (range <= 0) return;
		// The search box is floored outward one block past range; the spherical check below
		// narrows it.
		AABB box = new AABB(Mth.floor(x - range - 1.0), Mth.floor(y - range - 1.0), Mth.floor(z - range - 1.0),
				Mth.floor(x + range + 1.0), Mth.floor(y + range + 1.0), Mth.floor(z + range + 1.0));
		Vec3 center = new Vec3(x, y, z);
		for (Entity entity : level.getEntities(null, box)) {
			if (entity.ignoreExplosion(explosion)) continue;
			double scaled = Math.sqrt(entity.distanceToSqr(x, y, z)) / range;
			// Written as a negated <= so a NaN distance is skipped too.
			if (!(scaled <= 1.0)) continue;
			// Distance is taken to the feet, the push is aimed at the eyes.
			double dx = entity.getX() - x;
			double dy = entity.getY() + entity.getEyeHeight() - y;
			double dz = entity.getZ() - z;
			double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
			// An entity whose eyes sit exactly at the centre has no push direction and is skipped,
			// damage included.
			if (distance == 0.0) continue;
			// Force is 1 at the centre with full view, and falls to 0 at the edge of range or when
			// the entity is fully covered.
			double force = (1.0 - scaled) * exposure(center, entity);
			attack(entity, explosion, damage(force, range));
			double push = force * knockbackDamping(entity);
			// The push is added to the entity's existing motion rather than replacing it.
			entity.setDeltaMovement(entity.getDeltaMovement().add(dx / distance * push, dy / distance * push, dz / distance * push));
			if (entity instanceof ServerPlayer player && !player.isSpectator() && (!player.isCreative() || !player.getAbilities().flying))
				((Entity) player).syncVelocity = true;
		}
	}

	/** Fraction of sample points on the entity's box with a clear line to the centre. */
	private float exposure(Vec3 center, Entity entity) {
		AABB box = entity.getBoundingBox();
		// Sample spacing per axis: a box 0.6 wide gets 1 / (1.2 + 1) ≈ 0.45, so samples fall at 0,
		// 0.45 and 0.91 of the width.
		double xs = 1.0 / ((box.maxX - box.minX) * 2.0 + 1.0);
		double ys = 1.0 / ((box.maxY - box.minY) * 2.0 + 1.0);
		double zs = 1.0 / ((box.maxZ - box.minZ) * 2.0 + 1.0);
		// xo and zo split the unused remainder evenly on both sides; for the 0.6-wide box it is
		// about 0.045.
		double xo = (1.0 - Math.floor(1.0 / xs) * xs) / 2.0;
		double zo = (1.0 - Math.floor(1.0 / zs) * zs) / 2.0;
		if (xs < 0.0 || ys < 0.0 || zs < 0.0) return 0.0f;
		int hits = 0;
		int count = 0;
		for (float sx = 0.0f; sx <= 1.0f; sx += xs)
			for (float sy = 0.0f; sy <= 1.0f; sy += ys)
				for (float sz = 0.0f; sz <= 1.0f; sz += zs) {
					Vec3 from = new Vec3(box.minX + (box.maxX - box.minX) * sx + xo,
							box.minY + (box.maxY - box.minY) * sy, box.minZ + (box.maxZ - box.minZ) * sz + zo);
					// The clips ignore fluids, so water never shields; only collision shapes block
					// the line to the centre.
					if (loaded.clip(new ClipContext(from, center, ClipContext.Block.COLLIDER,
							ClipContext.Fluid.NONE, entity)).getType() == HitResult.Type.MISS)
						hits++;
					count++;
				}
		// count is at least 1, because the sample at 0 on every axis always runs.
		return (float) hits / count;
	}
}
