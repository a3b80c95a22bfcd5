/*
 * Runs a pressure blast that only reads and changes loaded chunks. allocate casts rays from the
 * center to choose the block set, which is passed to adopt before anything else changes.
 * hurtEntities then damages and pushes entities, using the chunk-safe block view built in the
 * constructor for line-of-sight checks. explode then sends particles, applies explosion hits that
 * yield no drops, and lights fires on the cells. Nothing happens, and 0 is returned, when
 * CursedExplosionData.allowsDestruction refuses the level.
 */
package com.cytavo.explosion;

import com.hbm.explosion.vanillant.ComposableExplosion;
import com.hbm.explosion.vanillant.standard.ExplosionEntityProcessor;
import com.hbm.util.ChunkUtil;
import com.cytavo.data.CursedExplosionData;

import java.util.HashSet;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class PWRPressureExplosion extends ComposableExplosion {

	/**
	 * Handed to onExplosionHit so every stack a broken block offers is thrown away, and this blast
	 * never drops items.
	 */
	private static final BiConsumer<ItemStack, BlockPos> NO_DROPS = (stack, pos) -> {};

	private final ServerLevel level;
	/**
	 * A separate generator is kept for fire placement, so fire rolls never consume values from the
	 * level's random.
	 */
	private final RandomSource fireRandom = RandomSource.create();
	/**
	 * Used by density for line-of-sight traces, so tracing toward an entity can never load a
	 * chunk.
	 */
	private final BlockGetter loaded;

	private PWRPressureExplosion(ServerLevel level, Vec3 center, float strength) {
		super(level, center.x, center.y, center.z, strength);
		this.level = level;
		// The check runs after super because the super call must come first; NaN, infinite and
		// negative strengths throw here.
		if (!Float.isFinite(strength) || strength < 0.0f)
			throw new IllegalArgumentException("Invalid PWR pressure strength " + strength);
		// Block view that never loads chunks; unloaded positions count as bedrock
		loaded = new BlockGetter() {
			@Override
			public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
				return ChunkUtil.blockEntityIfLoaded(level, pos);
			}

			@Override
			public BlockState getBlockState(BlockPos pos) {
				// Positions above or below the world read as air so traces pass through them,
				// while unloaded positions inside it read as bedrock and block the line.
				if (level.isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
				BlockState state = ChunkUtil.blockStateIfLoaded(level, pos);
				return state == null ? Blocks.BEDROCK.defaultBlockState() : state;
			}

			@Override
			public FluidState getFluidState(BlockPos pos) {
				// Fluid is read from the block state already fetched, so no second chunk lookup is
				// needed.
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

	public static PWRPressureExplosion create(ServerLevel level, Vec3 center, float strength) {
		return new PWRPressureExplosion(level, center, strength);
	}

	@Override
	public int explode() {
		if (!CursedExplosionData.allowsDestruction(level)) return 0;
		// Entities are hurt after the block set is chosen but before any block changes, so density
		// still traces through the intact terrain.
		adopt(allocate());
		hurtEntities();
		RandomSource random = level.getRandom();
		// Pitch is (1 + d*0.2)*0.7 with d in (-1, 1), which gives a value between about 0.56 and
		// 0.84.
		level.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE,
				SoundSource.BLOCKS, 4.0f, (1.0f + (random.nextFloat() - random.nextFloat()) * 0.2f) * 0.7f);

		PWRPressureParticles particles = new PWRPressureParticles(level, center(), radius());
		// Cells whose chunk has unloaded since allocation are skipped, getting neither a particle
		// nor a hit.
		for (BlockPos pos : cells) {
			BlockState state = ChunkUtil.blockStateIfLoaded(level, pos);
			if (state == null) continue;
			particles.cell(pos, radius());
			if (!state.isAir()) state.onExplosionHit(level, pos, this, NO_DROPS);
		}
		// Sends the last partial batch, which holds fewer than 256 samples.
		particles.flush();

		// This runs only after every hit has landed, so it sees the final terrain. An air cell
		// resting on a solid-rendering block catches fire one time in three, and the roll is drawn
		// for every cell, whether or not it qualifies.
		for (BlockPos pos : cells) {
			BlockState state = ChunkUtil.blockStateIfLoaded(level, pos);
			BlockState below = ChunkUtil.blockStateIfLoaded(level, pos.below());
			boolean place = fireRandom.nextInt(3) == 0;
			if (state != null && below != null && state.isAir() && below.isSolidRender() && place)
				level.setBlock(pos, BaseFireBlock.getState(level, pos), Block.UPDATE_ALL);
		}
		return snapshot.size();
	}

	// Casts rays from the surface of a 32^3 grid outward, stopping at unloaded chunks
	private HashSet<BlockPos> allocate() {
		HashSet<BlockPos> affected = new HashSet<>();
		RandomSource random = level.getRandom();
		for (int i = 0; i < 32; i++)
			for (int j = 0; j < 32; j++)
				for (int k = 0; k < 32; k++) {
					// Only boundary cells of the grid cast rays: 32^3 - 30^3 = 5768 rays.
					if (i != 0 && i != 31 && j != 0 && j != 31 && k != 0 && k != 31) continue;
					// Each index 0..31 is mapped onto -1..1 (0 gives -1, 31 gives 1) and the
					// vector is then normalised, so a corner ray (1,1,1) is divided by sqrt(3).
					double dx = i / 31.0f * 2.0f - 1.0f;
					double dy = j / 31.0f * 2.0f - 1.0f;
					double dz = k / 31.0f * 2.0f - 1.0f;
					double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
					dx /= distance;
					dy /= distance;
					dz /= distance;
					// Each ray starts with 0.7 to 1.3 times the radius as its power.
					float power = radius() * (0.7f + random.nextFloat() * 0.6f);
					double x = getX();
					double y = getY();
					double z = getZ();
					float step = 0.3f;

					while (power > 0.0f) {
						BlockPos pos = BlockPos.containing(x, y, z);
						BlockState state = ChunkUtil.blockStateIfLoaded(level, pos);
						// An unloaded chunk ends the ray instead of loading it.
						if (state == null) break;
						// Solid blocks cost (resistance + 0.3) * 0.3 per step, and every step also
						// costs 0.225. In open air, power 10 therefore lasts about 44 steps, which
						// is roughly 13 blocks.
						if (!state.isAir()) power -= (resistance(level, pos, state) + 0.3f) * step;
						// A block is kept only if the power survives its own cost and
						// shouldExplodeBlock agrees; the set merges positions that several rays
						// reach.
						if (!state.isAir() && power > 0.0f && shouldExplodeBlock(level, pos, state, power))
							affected.add(pos);
						x += dx * step;
						y += dy * step;
						z += dz * step;
						power -= step * 0.75f;
					}
				}
		return affected;
	}

	private void hurtEntities() {
		// Reach is twice the radius, and a zero radius returns early, before anything divides by
		// the reach.
		float range = radius() * 2.0f;
		if (range == 0.0f) return;

		AABB box = new AABB(Mth.floor(getX() - range - 1.0), Mth.floor(getY() - range - 1.0),
				Mth.floor(getZ() - range - 1.0), Mth.floor(getX() + range + 1.0),
				Mth.floor(getY() + range + 1.0), Mth.floor(getZ() + range + 1.0));
		Vec3 center = center();
		for (Entity entity : level.getEntities(null, box)) {
			if (entity.ignoreExplosion(this)) continue;
			// Distance from the center to the entity's feet is scaled so 0 is the center and 1 is
			// the edge of the reach. The negated test also skips NaN.
			double scaled = (double) (float) Math.sqrt(entity.distanceToSqr(getX(), getY(), getZ())) / range;
			if (!(scaled <= 1.0)) continue;
			double dx = entity.getX() - getX();
			// Push direction aims at eye height, and a zero length is skipped so the normalisation
			// never divides by zero.
			double dy = entity.getY() + entity.getEyeHeight() - getY();
			double dz = entity.getZ() - getZ();
			double distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
			if (distance == 0.0) continue;
			dx /= distance;
			dy /= distance;
			dz /= distance;
			double force = (1.0 - scaled) * density(center, entity);
			// Example: force 0.5 with range 8 gives (0.25 + 0.5)/2 * 8 * 8 + 1 = 25 damage,
			// truncated to a whole number.
			float damage = (int) ((force * force + force) / 2.0 * 8.0 * range + 1.0);
			entity.hurtServer(level, level.damageSources().explosion(null, null), damage);
			double push = force * ExplosionEntityProcessor.knockbackDamping(entity);
			entity.setDeltaMovement(entity.getDeltaMovement().add(dx * push, dy * push, dz * push));
			// Players get their velocity flagged for syncing unless they are spectators or flying
			// in creative.
			if (entity instanceof ServerPlayer player && !player.isSpectator() && (!player.isCreative() || !player.getAbilities().flying))
				((Entity) player).syncVelocity = true;
		}
	}

	// Fraction of sample points on the entity's bounding box with a clear line to the center
	private float density(Vec3 center, Entity entity) {
		AABB box = entity.getBoundingBox();
		// The sample step along each axis is 1/(2w + 1) for box size w. A 0.6-wide box gives a
		// step of about 0.4545, so there are samples at 0, 0.45 and 0.91.
		double xs = 1.0 / ((box.maxX - box.minX) * 2.0 + 1.0);
		double ys = 1.0 / ((box.maxY - box.minY) * 2.0 + 1.0);
		double zs = 1.0 / ((box.maxZ - box.minZ) * 2.0 + 1.0);
		// The offset centers the samples. For a width of 0.6, floor(2.2) * 0.4545 is about 0.909,
		// so the offset is about 0.045.
		double xo = (1.0 - Math.floor(1.0 / xs) * xs) / 2.0;
		double zo = (1.0 - Math.floor(1.0 / zs) * zs) / 2.0;
		if (xs < 0.0 || ys < 0.0 || zs < 0.0) return 0.0f;
		int hits = 0;
		int count = 0;
		for (float x = 0.0f; x <= 1.0f; x += xs)
			for (float y = 0.0f; y <= 1.0f; y += ys)
				for (float z = 0.0f; z <= 1.0f; z += zs) {
					Vec3 from = new Vec3(box.minX + (box.maxX - box.minX) * x + xo,
							box.minY + (box.maxY - box.minY) * y, box.minZ + (box.maxZ - box.minZ) * z + zo);
					// Traces use the chunk-safe view against collision shapes and ignore fluids; a
					// MISS means nothing blocked the path to the center.
					if (loaded.clip(new ClipContext(from, center, ClipContext.Block.COLLIDER,
							ClipContext.Fluid.NONE, entity)).getType() == HitResult.Type.MISS)
						hits++;
					count++;
				}
		// Each loop runs at least once at 0, so count is never zero.
		return (float) hits / count;
	}
}
