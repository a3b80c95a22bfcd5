/*
 * Models a counterweight that either hangs beside an elevator pulley block entity or falls under
 * its own gravity until it lands or leaves the shaft, when it becomes an item. The pulley's
 * position and facing are synced fields set by attach, which only succeeds when the pulley accepts
 * it through bind. Only the server ticks the logic: it resolves the stored position to a pulley
 * through the link field and snaps beside it. Otherwise it searches above an offset point for a
 * pulley or falls. Destroying the weight also tells its pulley to release it by UUID.
 */
package com.cytavo.entity.logic;

import com.hbm.capability.ContractLink;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.elevator.ElevatorLinks;
import com.cytavo.blockentity.machine.elevator.ElevatorPulleyBlockEntity;
import com.cytavo.blocks.machine.elevator.ElevatorPulleyBlock;
import com.cytavo.blocks.machine.elevator.ElevatorShaftBlock;
import com.cytavo.items.CursedItems;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The elevator's weight, falls when it's not attached to a pulley.
 */
public final class ElevatorWeightEntity extends Entity {

	/**
	 * The pulley currently holding the weight, if it's not falling.
	 */
	private static final EntityDataAccessor<Optional<BlockPos>> PULLEY =
		SynchedEntityData.defineId(ElevatorWeightEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
	/**
	 * Copied from the pulley block's FACING property in attach and used to place and rotate the
	 * weight; defaults to NORTH until first attached.
	 */
	private static final EntityDataAccessor<Direction> FACING =
		SynchedEntityData.defineId(ElevatorWeightEntity.class, EntityDataSerializers.DIRECTION);

	/**
	 * Looks pulleys up through ElevatorLinks::pulley; refreshed only when attach changes pulley,
	 * released on removal and replaced on load.
	 */
	private ContractLink<ElevatorPulleyBlockEntity> link = new ContractLink<>(ElevatorLinks::pulley);

	public ElevatorWeightEntity(EntityType<? extends ElevatorWeightEntity> type, Level level) {
		super(type, level);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder data) {
		data.define(PULLEY, Optional.empty());
		data.define(FACING, Direction.NORTH);
	}

	@Nullable
	public BlockPos pulleyPosition() {
		// Null means no pulley is held, so the weight is falling or searching.
		return this.entityData.get(PULLEY).orElse(null);
	}

	public Direction pulleyFacing() {
		return this.entityData.get(FACING);
	}

	@Override
	protected InterpolationHandler createInterpolationHandler() {
		return LinearInterpolationHandler.create(this);
	}

	/**
	 * Create the bounding box for the weight, rotated with its yaw.
	 * @param pos Position, should be {@link #position()}.
	 */
	protected AABB makeBoundingBox(Vec3 pos) {
		// Half-widths swap with yaw: at yaw 0, ox is 1 and oz 0, giving dx 0.09375 and dz 0.75; at
		// yaw 90 they become 0.75 and 0.09375.
		double angle = Math.toRadians(-getYRot());
		double ox = Math.abs(Math.cos(angle));
		double oz = Math.abs(Math.sin(angle));
		double dx = ox * .09375 + oz * .75;
		double dz = oz * .09375 + ox * .75;
		return new AABB(
			pos.x - dx,
			pos.y,
			pos.z - dz,
			pos.x + dx,
			pos.y + 3.0625,
			pos.z + dz
		);
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
		return false;
	}

	@Override
	public boolean canCollideWith(Entity entity) {
		// Cabins and other weights are skipped so they pass through this one; other entities use
		// the default rule.
		if (entity instanceof ElevatorCabinEntity) return false;
		if (entity instanceof ElevatorWeightEntity) return false;
		return super.canCollideWith(entity);
	}

	/**
	 * Returns false without touching state if the pulley refuses bind; position and link change
	 * only when the pulley differs, while facing is rewritten every call.
	 */
	public boolean attach(ElevatorPulleyBlockEntity pulley) {
		if (!pulley.bind(this)) return false;
		if (!pulley.getBlockPos().equals(pulleyPosition())) {
			this.entityData.set(PULLEY, Optional.of(pulley.getBlockPos()));
			this.link.refresh(level(), pulley.getBlockPos());
		}
		this.entityData.set(FACING, pulley.getBlockState().getValue(ElevatorPulleyBlock.FACING));
		return true;
	}

	@Override
	public void tick() {
		super.tick();
		// Clients only rebuild the box, since yaw may have changed through sync; all movement and
		// dropping happens on the server.
		if (level().isClientSide()) {
			setBoundingBox(makeBoundingBox());
			return;
		}

		// Check for block
		BlockState state = ChunkUtil.blockStateIfLoaded(level(), blockPosition());
		// An unloaded block freezes the weight instead of letting it fall blind.
		if (state == null) {
			setDeltaMovement(Vec3.ZERO);
			return;
		}
		if (!(state.getBlock() instanceof ElevatorShaftBlock)) {
			dropWeight();
			return;
		}

		// Check for pulley
		BlockPos pos = pulleyPosition();
		if (pos != null) {
			// An unloaded pulley chunk holds the weight still rather than counting the pulley as
			// lost, which would clear PULLEY and start a fall.
			if (ChunkUtil.chunkIfLoaded(level(), pos) == null) {
				setDeltaMovement(Vec3.ZERO);
				return;
			}
		}
		ElevatorPulleyBlockEntity pulley = pos == null ?
			null : this.link.get(level(), pos);
		if (pulley == null) {
			// Try recover pulley
			Vec3 offset = (new Vec3(-1.5, 0, 0)).yRot((float)Math.toRadians(-getYRot()));
			ElevatorPulleyBlockEntity found = ElevatorLinks.above(
				level(),
				BlockPos.containing(position().add(offset))
			);
			if (found != null && attach(found)) {
				pulley = found;
			}
		}
		if (pulley != null) {
			// Attach is repeated each tick; a refused bind holds the weight in place instead of
			// dropping it.
			if (!attach(pulley)) {
				setDeltaMovement(Vec3.ZERO);
				return;
			}

			// Snap to pulley
			Direction facing = pulleyFacing();
			Direction side = facing.getClockWise();
			// Target is pulley centre plus 1.40625 toward the clockwise side: facing NORTH gives
			// side EAST, so x goes to pulley x + 1.90625 and z to pulley z + 0.5; y is left alone.
			Vec3 alignment = new Vec3(
				pulley.getBlockPos().getX() + .5 + side.getStepX() * 1.40625 - getX(),
				0,
				pulley.getBlockPos().getZ() + .5 + side.getStepZ() * 1.40625 - getZ()
			);
			move(MoverType.SELF, alignment);
			setYRot(facing.getOpposite().toYRot());

			// Update self
			setBoundingBox(makeBoundingBox());
			setDeltaMovement(Vec3.ZERO);
		} else {
			// Clearing the position makes the next tick try recovery again.
			this.entityData.set(PULLEY, Optional.empty());

			// Apply gravity
			Vec3 delta = getDeltaMovement().add(0, -0.0245, 0);

			// Check for chunks
			AABB destination = getBoundingBox().expandTowards(delta);
			// Gravity adds 0.0245 per tick to the kept velocity; if ElevatorLinks.loaded rejects
			// the swept box, velocity resets so the fall restarts from rest.
			if (ElevatorLinks.loaded(level(), destination)) {
				setDeltaMovement(delta);
				move(MoverType.SELF, delta);
			} else {
				setDeltaMovement(Vec3.ZERO);
				return;
			}

			// Landed
			if (onGround()) {
				dropWeight();
			}
		}
	}

	/**
	 * Fall apart.
	 */
	private void dropWeight() {
		// The first call discards the entity, so later calls return here.
		if (isRemoved()) return; // Safeguard as dropping twice will dupe it
		spawnAtLocation(
			(ServerLevel)level(),
			new ItemStack(CursedItems.WEIGHT_SPAWN.get())
		);
		discard();
	}

	@Override
	public void onRemoval(RemovalReason reason) {
		super.onRemoval(reason);
		this.link.release();
	}

	@Override
	public void remove(RemovalReason reason) {
		super.remove(reason);

		// Release pulley
		if (reason.shouldDestroy() && !level().isClientSide()) {
			BlockPos pos = pulleyPosition();
			if (pos == null) return;
			ElevatorPulleyBlockEntity pulley = ElevatorLinks.pulley(
				level(),
				pos
			);
			if (pulley != null) {
				pulley.releaseWeight(getUUID());
			}
		}
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		// The pulley key is omitted while falling, so reading it back yields an empty Optional.
		this.entityData.get(PULLEY).ifPresent(
			position -> output.store("pulley", BlockPos.CODEC, position)
		);
		output.store("facing", Direction.CODEC, pulleyFacing());
		this.link.save(output, "pulley_connected");
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		this.entityData.set(PULLEY, input.read("pulley", BlockPos.CODEC));
		this.entityData.set(FACING, input.read("facing", Direction.CODEC).orElse(Direction.NORTH));
		// The old link is released before a fresh one loads its saved state.
		this.link.release();
		this.link = new ContractLink<>(ElevatorLinks::pulley);
		this.link.load(input, "pulley_connected");
	}
}
