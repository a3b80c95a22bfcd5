/*
 * A short-lived projectile that flies along its unchanged delta movement for up to 100 ticks and
 * is then discarded. Each tick on the server, it casts its step against block colliders and picks
 * the nearest pickable entity that the shortened step passes through. It damages that entity, and
 * if the hit lands on a living non-Enderman, it adds a huge second hit and carves out a small ball
 * of blocks. If it hits a block with no entity in the way, it stores that position, and while the
 * stored block is not air, it tunnels every tick. A random three-bit color is synced to clients.
 */
package com.cytavo.entity.effect;

import com.hbm.util.ChunkUtil;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoveSimulationType;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Fields set on the server are shared with the client through entityData, and position updates run
 * on both sides.
 */
public final class RainbowEntity extends Entity {
	private static final EntityDataAccessor<Byte> COLOR = SynchedEntityData.defineId(
			RainbowEntity.class,
			EntityDataSerializers.BYTE
	);

	private @Nullable BlockPos hitBlock;

	public RainbowEntity(EntityType<? extends RainbowEntity> type, Level level) {
		super(type, level);
	}

	/**
	 * The yaw and pitch come from a Gaussian direction near +Z. For example, x=0 and z=1.5 give
	 * yaw 0. The motion set below comes from a separate uniform draw in [-1,1) per axis, so the
	 * rotation is not derived from the velocity.
	 */
	public void initialize() {
		final float spread = 0.0545f;
		final float speed = 1.5f;
		double x = random.nextGaussian()*(random.nextBoolean()?-1:1)*spread*speed;
		double y = random.nextGaussian()*(random.nextBoolean()?-1:1)*spread*speed;
		double z = (1+random.nextGaussian()*(random.nextBoolean()?-1:1)*spread)*speed;
		setYRot((float) (Math.atan2(x,z)*180/Math.PI));
		setXRot((float) (Math.atan2(y,Math.sqrt(x*x+z*z))*180/Math.PI));
		yRotO = getYRot();
		xRotO = getXRot();
		randomizeColor();
		RandomSource rand = level().getRandom();
		x = rand.nextDouble();
		y = rand.nextDouble();
		z = rand.nextDouble();
		if (rand.nextInt(2) == 0)
			x = -x;
		if (rand.nextInt(2) == 0)
			y = -y;
		if (rand.nextInt(2) == 0)
			z = -z;

		setDeltaMovement(x, y, z);
	}

	/**
	 * The result is in 0..7, with bits 0 to 2 each set independently.
	 */
	public int colorFlags() {
		return entityData.get(COLOR);
	}

	private void randomizeColor() {
		// Example: bits 1, 0, 1 give 1|(0<<1)|(1<<2) = 5.
		entityData.set(COLOR, (byte) (random.nextInt(2) | (random.nextInt(2) << 1) | (random.nextInt(2) << 2)));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(COLOR, (byte) 0);
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource damageSource, float f) {
		// Returning false makes the entity ignore all damage.
		return false;
	}

	@Override
	public boolean isAttackable() {
		return false;
	}

	@Override
	public boolean displayFireAnimation() {
		return false;
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double distance) {
		// The argument is a squared distance, so the entity renders within 320 blocks, which is
		// 102400 squared.
		return distance < 320 * 320;
	}

	@Override
	public MoveSimulationType getMoveSimulationType() {
		return MoveSimulationType.SERVER_AND_CLIENT;
	}

	@Override
	public void tick() {
		super.tick();

		// The entity is discarded on tick 101, before any movement or collision that tick.
		if (this.tickCount > 100) {
			this.discard();
			return;
		}

		// no rotation set yet, derive the yaw from the motion
		if (this.yRotO == 0 && this.xRotO == 0) {
			this.setYRot((float) (Math.atan2(this.getDeltaMovement().x, this.getDeltaMovement().z) * 180.0D / Math.PI));
			this.yRotO = this.getYRot();
		}

		if (level() instanceof ServerLevel serverLevel) {
			if (this.hitBlock != null) {
				// Only loaded chunks are read. A null or air result means the stored block is
				// gone, and tunneling stops.
				BlockState blockstate = ChunkUtil.blockStateIfLoaded(serverLevel, this.hitBlock);
				if (blockstate != null && !blockstate.isAir()) {
					this.tunnel(serverLevel);
				}
			}
			var from = this.position();
			var nextPosition = from.add(this.getDeltaMovement());
			HitResult hitResult = this.level().clip(new ClipContext(from, nextPosition, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
			if (hitResult.getType() != HitResult.Type.MISS) {
				// The step is cut at the block hit, so entities behind a wall are not targeted.
				nextPosition = hitResult.getLocation();
			}

			@Nullable Entity target = null;
			var targetDistanceSqr = Double.POSITIVE_INFINITY;
			// The search box covers the whole step plus one block. Each candidate is then tested
			// exactly against the segment.
			var entityHits = serverLevel.getEntities(this, this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(1), Entity::isPickable);
			for(Entity entityHit : entityHits) {
				AABB aabb = entityHit.getBoundingBox().inflate(0.3F);
				Optional<Vec3> clipped = aabb.clip(from, nextPosition);
				if (clipped.isPresent()) {
					var distanceSqr = from.distanceToSqr(clipped.get());
					// The strict comparison keeps the first of two equally near entities.
					if (distanceSqr < targetDistanceSqr) {
						targetDistanceSqr = distanceSqr;
						target = entityHit;
					}
				}
			}
			if (target != null) {
				// Players whose abilities make them invulnerable are skipped entirely.
				if (!(target instanceof Player player) || !player.getAbilities().invulnerable) {
					var source = damageSources().generic();
					if (this.isOnFire() && !(target instanceof Enderman)) {
						target.igniteForSeconds(5.0F);
					}

					// The base damage is ceil(speed × 2); for example, a speed of 1.5 gives 3. The
					// huge follow-up hit and the tunnel happen only if this first hit lands.
					if (target.hurtServer(serverLevel, source, Mth.ceil((float) this.getDeltaMovement().length() * 2.0)) && target instanceof LivingEntity && !(target instanceof Enderman)) {
						target.hurtServer(serverLevel, source, 100000.0F);
						this.tunnel(serverLevel);
					}
				}
			} else if (hitResult.getType() != HitResult.Type.MISS) {
				// A block position is stored only when no entity was targeted this tick.
				this.hitBlock = ((BlockHitResult) hitResult).getBlockPos().immutable();
			}
		}

		// From here on the code runs on the client too, so both sides move the entity by the same
		// unchanged motion, with no gravity or drag.
		var oldDeltaMovement = this.getDeltaMovement();

		if (this.isInWater()) {
			for (int i = 0; i < 4; ++i) {
				// Each bubble is placed a quarter step behind the current position and given the
				// full motion as its velocity.
				var deltaFrame = oldDeltaMovement.scale(0.25);
				var frame = this.position().subtract(deltaFrame);
				this.level().addParticle(
					ParticleTypes.BUBBLE,
					frame.x,
					frame.y,
					frame.z,
					oldDeltaMovement.x,
					oldDeltaMovement.y,
					oldDeltaMovement.z
				);
			}
		}
		this.setPos(this.position().add(oldDeltaMovement));
		// The yaw follows the motion direction each tick, but the pitch is left as it is.
		this.setYRot((float) (Math.atan2(oldDeltaMovement.x, oldDeltaMovement.z) * 180.0d / Math.PI));

		if (this.isInWaterOrRain()) {
			this.clearFire();
		}

		// Block effects are applied at the new position only, not along the path travelled.
		this.applyEffectsFromBlocks(this.position(), this.position());
	}

	// Clears loaded blocks within a squared radius of 12 around the entity
	private void tunnel(ServerLevel level) {
		// The cast truncates toward zero, so for negative coordinates the center is not the floor
		// block.
		var centerX = (int) this.getX();
		var centerY = (int) this.getY();
		var centerZ = (int) this.getZ();
		var blockPos = new BlockPos.MutableBlockPos();
		for (int yOff = -5; yOff < 5; ++yOff) {
			var y = centerY + yOff;
			final int yOffSq = yOff * yOff;
			// The yOffSq >= 12 check limits the layers actually used to -3..3. Layers outside the
			// world's height limits are skipped.
			if (y < level.getMinY() || y > level.getMaxY() || yOffSq >= 12) {
				continue;
			}
			// The X range is floor(sqrt(12 − yOffSq)); for example, yOff 0 gives -3..3.
			for (int xOff = -(int) Math.sqrt(12 - yOffSq); xOff <= (int) Math.sqrt(12 - yOffSq); ++xOff) {
				final int xOffSq = xOff * xOff;
				final int xyOffSq = yOffSq + xOffSq;
				if (xyOffSq >= 12) {
					continue;
				}
				// Example: yOff 0 and xOff 3 leave 3, so zOff runs from -1 to 1.
				for (int zOff = -(int) Math.sqrt(12 - xyOffSq); zOff <= (int) Math.sqrt(12 - xyOffSq); ++zOff) {
					blockPos.set(centerX + xOff, y, centerZ + zOff);
					var blockUnderfoot = ChunkUtil.blockStateIfLoaded(level, blockPos);

					if (blockUnderfoot != null) {
						// very blast-resistant blocks are kept on the lowest layer
						if (blockUnderfoot.getBlock().getExplosionResistance() > 2.0E6F ? y > level.getMinY() : true) {
							level.setBlockAndUpdate(blockPos, Blocks.AIR.defaultBlockState());
						}
					}
				}
			}
		}
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		// The "hit" key is optional. When it is absent, hitBlock becomes null, which matches what
		// the write side stores.
		this.hitBlock = input.read("hit", BlockPos.CODEC).orElse(null);

		// Color is not saved, so a reloaded entity gets a new random color.
		this.randomizeColor();
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		if (this.hitBlock != null) {
			output.store("hit", BlockPos.CODEC, this.hitBlock);
		}
	}
}
