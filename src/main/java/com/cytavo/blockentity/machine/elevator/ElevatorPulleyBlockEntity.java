/*
 * Pulley block entity that keeps a small power buffer and links to at most one cabin entity and
 * one counterweight entity. Entities propose a link through bind, and the pulley rejects it while
 * another live entity holds that side. retireMissing drops a link only when the entity's last
 * recorded chunk has its entities loaded and the lookup still fails. Each server tick refreshes
 * the stored last positions and drains the buffer. The UUIDs, last positions and distances are
 * persisted, and power is the only value sent through the sync unit.
 */
package com.cytavo.blockentity.machine.elevator;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.blockentity.GraphResident;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.packet.SyncUnitSchema;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.entity.logic.ElevatorCabinEntity;
import com.cytavo.entity.logic.ElevatorWeightEntity;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Elevator pulley: a small power buffer and the link holder for one cabin and one counterweight.
 *
 * Links are saved as entity UUIDs, while the matched entities are cached as direct references
 * on the server to avoid per-tick lookups.
 */
public final class ElevatorPulleyBlockEntity extends MachineBlockEntity implements EnergyHandler, GraphResident, SyncUnitSchema {

	/**
	 * With CONSUMPTION at 10, a full buffer of 50 covers five ticks of drain (50, 40, 30, 20, 10,
	 * 0) when nothing refills it.
	 */
	private static final long MAX_POWER = 50;
	public static final long CONSUMPTION = 10;
	/**
	 * Bit index of the only sync unit, so the mask is 1L << 0 = 1.
	 */
	private static final int UNIT_POWER = 0;

	private long power;

	private @Nullable UUID cabinId;
	private @Nullable UUID weightId;
	/**
	 * Block positions last seen for each linked entity, which retireMissing uses to decide whether
	 * a failed lookup is conclusive.
	 */
	private @Nullable BlockPos cabinLast;
	private @Nullable BlockPos weightLast;
	/**
	 * Cached references that are rebuilt on demand; they are discarded when the entity is removed
	 * or its UUID no longer matches the stored link.
	 */
	private @Nullable ElevatorCabinEntity cabin;
	private @Nullable ElevatorWeightEntity weight;
	private OptionalDouble cabinDistance = OptionalDouble.empty();
	private OptionalDouble weightDistance = OptionalDouble.empty();

	public ElevatorPulleyBlockEntity(BlockPos position,BlockState state) {
		super(CursedBlockEntities.ELEVATOR_PULLEY.get(),position,state,0);
	}

	@Override
	public long getPower() {
		return power;
	}

	@Override
	public long getMaxPower() {
		return MAX_POWER;
	}

	@Override
	public void setPower(long value) {
		// Clamps to 0..MAX_POWER, so a value of 70 is stored as 50 and a value of -5 as 0; saving
		// and syncing happen only when the clamped value differs.
		long clamped = Math.clamp(value,0,getMaxPower());
		if (power != clamped) {
			power = clamped;
			markChanged();
			syncUnitsChanged(-1,1L << UNIT_POWER);
		}
	}

	public boolean hasPower() {
		// A leftover below CONSUMPTION, such as 5, counts as unpowered and is also never drained
		// by tickServer.
		return power >= CONSUMPTION;
	}

	/** y(pulley) - y(other entity), or empty when that link has not been bound yet. */
	public OptionalDouble cabinDistance() {
		return cabinDistance;
	}

	public OptionalDouble weightDistance() {
		return weightDistance;
	}

	@Override
	public void onGraphLoad(ServerLevel server) {
		ElevatorPulleyIndex.add(server,worldPosition);
	}

	public void onGraphDetach(ServerLevel server) {
		ElevatorPulleyIndex.remove(server,worldPosition);
	}

	public @Nullable ElevatorCabinEntity cabin() {
		// The cache is dropped first so that a removed or mismatched entity falls through to a
		// fresh lookup.
		if (cabin != null && (cabin.isRemoved() || !cabin.getUUID().equals(cabinId)))
			cabin = null;
		if (cabin == null && cabinId != null && level instanceof ServerLevel server && server.getEntity(cabinId) instanceof ElevatorCabinEntity found)
			cabin = found;
		// The client has no UUID lookup, so it scans the shaft column for a cabin that reports
		// this pulley's position, then adopts that cabin's UUID.
		if (cabin == null && level.isClientSide()) {
			for (ElevatorCabinEntity found : level.getEntitiesOfClass(ElevatorCabinEntity.class,column()))
				if (worldPosition.equals(found.pulleyPosition())) {
					cabin = found;
					cabinId = found.getUUID();
					break;
				}
		}
		return cabin;
	}

	public @Nullable ElevatorWeightEntity counterweight() {
		if (weight != null && (weight.isRemoved() || !weight.getUUID().equals(weightId)))
			weight = null;
		if (weight == null && weightId != null && level instanceof ServerLevel server && server.getEntity(weightId) instanceof ElevatorWeightEntity found)
			weight = found;
		return weight;
	}

	private AABB column() {
		// Covers five blocks on each horizontal axis, from x-2 to x+2 and z-2 to z+2, across the
		// full build height.
		return new AABB(worldPosition.getX() - 2,level.getMinY(),worldPosition.getZ() - 2,worldPosition.getX() + 3,level.getMaxY() + 1,worldPosition.getZ() + 3);
	}

	/** Entity-side proposal.  Returns false when another live entity already owns that side. */
	public boolean bind(ElevatorCabinEntity entity) {
		// Another UUID holds this side; a dead holder is cleared first, and the proposal is
		// refused only if the holder survives that check.
		if (cabinId != null && !cabinId.equals(entity.getUUID())) {
			retireMissing();
			if (cabinId != null) return false;
		}
		// Re-binding the same entity with a known distance updates the cache and last position
		// without marking the block entity changed.
		boolean changed = cabinId == null || cabinDistance.isEmpty();
		cabinId = entity.getUUID();
		cabin = entity;
		cabinLast = entity.blockPosition();
		// The distance is fixed at first bind and kept across re-binds, e.g. pulley Y 80 and cabin
		// Y 70.5 give 9.5.
		if (cabinDistance.isEmpty())
			cabinDistance = OptionalDouble.of(worldPosition.getY() - entity.getY());
		if (changed) markChanged();
		return true;
	}

	public boolean bind(ElevatorWeightEntity entity) {
		if (weightId != null && !weightId.equals(entity.getUUID())) {
			retireMissing();
			if (weightId != null) return false;
		}
		boolean changed = weightId == null || weightDistance.isEmpty();
		weightId = entity.getUUID();
		weight = entity;
		weightLast = entity.blockPosition();
		if (weightDistance.isEmpty())
			weightDistance = OptionalDouble.of(worldPosition.getY() - entity.getY());
		if (changed) markChanged();
		return true;
	}

	public void releaseCabin(UUID id) {
		if (id.equals(cabinId)) {
			cabinId = null;
			cabin = null;
			cabinLast = null;
			cabinDistance = OptionalDouble.empty();
			markChanged();
		}
	}

	public void releaseWeight(UUID id) {
		if (id.equals(weightId)) {
			weightId = null;
			weight = null;
			weightLast = null;
			weightDistance = OptionalDouble.empty();
			markChanged();
		}
	}

	/**
	 * Last-position death proof.  A missing-but-unloaded entity is deliberately not treated as
	 * dead; only a loaded lookup failure at the recorded coordinates can retire the link.
	 */
	private void retireMissing() {
		// Also clears the opposite side, so a bind for the cabin can release a dead counterweight.
		if (!(level instanceof ServerLevel server)) return;
		// ChunkPos.pack turns the last block position into a chunk key; an unloaded chunk leaves
		// the link untouched.
		if (cabinId != null && cabinLast != null && server.areEntitiesLoaded(ChunkPos.pack(cabinLast)) && server.getEntity(cabinId) == null) releaseCabin(cabinId);
		if (weightId != null && weightLast != null && server.areEntitiesLoaded(ChunkPos.pack(weightLast)) && server.getEntity(weightId) == null) releaseWeight(weightId);
	}

	public void tickServer() {
		networkPackNTTracking();
		// Dead links are cleared before cabin() and counterweight() so that these calls do not
		// resolve a stale UUID.
		retireMissing();
		ElevatorCabinEntity cabin = cabin();
		ElevatorWeightEntity weight = counterweight();
		// Last positions are updated only on movement, which keeps the saved data in step without
		// marking the block entity changed on every tick.
		if (cabin != null && !cabinLast.equals(cabin.blockPosition())) {
			cabinLast = cabin.blockPosition();
			markChanged();
		}
		if (weight != null && !weightLast.equals(weight.blockPosition())) {
			weightLast = weight.blockPosition();
			markChanged();
		}
		// The buffer discharges by CONSUMPTION per server tick.
		if (power >= CONSUMPTION) setPower(power - CONSUMPTION);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putLong("power",power);
		if (cabinId != null) output.store("cabin",UUIDUtil.CODEC,cabinId);
		if (weightId != null) output.store("weight",UUIDUtil.CODEC,weightId);
		if (cabinLast != null) output.store("cabin_last",BlockPos.CODEC,cabinLast);
		if (weightLast != null) output.store("weight_last",BlockPos.CODEC,weightLast);
		cabinDistance.ifPresent(value->output.putDouble("cabin_distance",value));
		weightDistance.ifPresent(value->output.putDouble("weight_distance",value));
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// Saved power outside the buffer range is clamped in the same way as setPower.
		power = Math.clamp(input.getLongOr("power",0L),0,getMaxPower());
		cabinId = input.read("cabin",UUIDUtil.CODEC).orElse(null);
		weightId = input.read("weight",UUIDUtil.CODEC).orElse(null);
		cabinLast = input.read("cabin_last",BlockPos.CODEC).orElse(null);
		weightLast = input.read("weight_last",BlockPos.CODEC).orElse(null);
		Optional<Double> carDistance = input.read("cabin_distance",Codec.DOUBLE);
		Optional<Double> countweightDistance = input.read("weight_distance",Codec.DOUBLE);
		cabinDistance = carDistance.isPresent() ? OptionalDouble.of(carDistance.get()) : OptionalDouble.empty();
		weightDistance = countweightDistance.isPresent() ? OptionalDouble.of(countweightDistance.get()) : OptionalDouble.empty();
		// Cached entities from before the load would not match the new UUIDs, so they are cleared
		// and looked up again.
		cabin = null;
		weight = null;
	}

	@Override
	public long syncUnitMask() {
		return 1L << UNIT_POWER;
	}

	@Override
	public void writeSyncUnit(int unit,ByteBuf output) {
		if (unit != UNIT_POWER) throw new IllegalArgumentException("Invalid pulley sync unit " + unit);
		output.writeLong(power);
	}

	@Override
	public void readSyncUnit(int unit,ByteBuf input) {
		if (unit != UNIT_POWER) throw new IllegalArgumentException("Invalid pulley sync unit " + unit);
		power = input.readLong();
	}
}
