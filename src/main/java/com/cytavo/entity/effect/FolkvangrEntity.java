/*
 * Drives a blast that follows a separate cloud entity: it first binds to that cloud, then each
 * server tick kills entities inside the cloud's scale and carves chunks ring by ring out to the
 * matching radius. Once the cloud is removed or outgrows its radius, the outer ring is finished
 * and a timed vacuum phase pulls and hurts nearby entities before the entity discards itself. The
 * cursor, vacuum values and cloud UUID are saved so the sequence resumes after a reload.
 */
package com.cytavo.entity.effect;

import com.hbm.entity.logic.ExplosionChunkloadingEntity;
import com.cytavo.blockentity.machine.dfc.DfcCoreEffects;
import com.cytavo.lib.DfcDamageTypes;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.feline.Ocelot;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public final class FolkvangrEntity extends ExplosionChunkloadingEntity {
	/**
	 * Only the UUID is saved; the live reference is reacquired in tick() after loading.
	 */
	private @Nullable UUID cloudId;
	private @Nullable Entity cloud;
	/**
	 * Ring cursor: row is the chunk distance from the origin chunk, and column is the position
	 * within that ring's rowTotal(row) chunks.
	 */
	public int row;
	public int column;
	/**
	 * A negative value means the vacuum phase has not started; otherwise it holds the remaining
	 * ticks.
	 */
	public int postEffect = -1;
	public double vacuumStart;
	public double vacuumEnd;
	public double vacuumForce;
	private boolean played;

	public FolkvangrEntity(EntityType<? extends FolkvangrEntity> type, Level level) {
		super(type,level);
	}
	public void bind(Entity entity) {
		// Rebinding the same cloud is allowed; a different UUID, a non-cloud entity or a cloud
		// owned by another instance throws.
		if (cloudId != null && !cloudId.equals(entity.getUUID()))
			throw new IllegalStateException("Folkvangr binding changed its source cloud");
		if (entity instanceof FolkvangrCloud bound) {
			if (bound.dfc$bound() != null && bound.dfc$bound() != this)
				throw new IllegalStateException("Folkvangr cloud already owned");
			cloud = entity;
			cloudId = entity.getUUID();
			bound.dfc$bind(this);
		} else
			throw new IllegalArgumentException("Folkvangr requires its physical cloud");
	}
	public void restoreCloud(Entity entity) {
		if (cloudId == null || !cloudId.equals(entity.getUUID()))
			throw new IllegalStateException("Saved Folkvangr owner does not name this source cloud");
		bind(entity);
	}

	public boolean bound() { return cloud != null; }
	/**
	 * Ring r is the square of chunks at distance r: sideLength is 1, 2, 4, 6 and rowTotal is 1, 8,
	 * 16, 24 for rows 0 to 3, which is 8r after row 0.
	 */
	public static int sideLength(int row) { return row + Math.max(0,row-1)+1; }
	public static int rowTotal(int row) {
		if (row == 0)
			return 1;
		return 4*sideLength(row);
	}
	public static double preferredSpeed(int row) { return Math.min(16d/(rowTotal(row)/2F),1d); }
	public static double vacuumFalloff(double distance,double start,double end) {
		// With start 10 and end 30, distance 20 gives p = 0.5 and a factor of 2^-5 = 0.03125;
		// inside start the factor is 1, and from end on it is 0.
		double p = Math.clamp((distance-start)/(end-start),0,1);
		if (p==1)
			return 0;
		return Math.pow(2,-10*p);
	}

	@Override
	public void tick() {
		super.tick();
		if (!(level() instanceof ServerLevel level))
			return;
		if (postEffect >= 0) {
			postEffect--;
			if (postEffect <= 0) {
				discard();
				return;
			}
			for (Entity entity : level.getEntities(this, AABB.ofSize(position(), 0, 0, 0).inflate(vacuumEnd))) {
				double distance = entity.position().distanceTo(position());
				if (distance > vacuumEnd)
					continue;
				entity.setDeltaMovement(entity.getDeltaMovement().add(position().subtract(entity.position()).normalize().scale(vacuumForce*1.75*vacuumFalloff(distance,vacuumStart,vacuumEnd))));
				entity.syncVelocity = true;
				if (distance <= vacuumStart && !(entity instanceof Ocelot))
					entity.hurtServer(level, level.damageSources().source(DfcDamageTypes.FLEIJA), 3);
			}
			return;
		}
		if (cloud == null) {
			if (cloudId == null) {
				for (Entity entity : level.getEntities(this, AABB.ofSize(position(), 0, 0, 0).inflate(1.5), e -> e instanceof FolkvangrCloud)) {
					if (entity.position().distanceTo(position()) <= 1.5 && entity.tickCount < 5 && ((FolkvangrCloud)entity).dfc$bound() == null) {
						bind(entity);
						break;
					}
				}
			}
			else {
				Entity entity = level.getEntity(cloudId);
				if (entity instanceof FolkvangrCloud)
					bind(entity);
			}
			if (cloud == null) {
				// A cloud must be found within ten ticks; a fresh search accepts only unowned
				// clouds younger than five ticks within 1.5 blocks.
				if (tickCount > 10)
					throw new IllegalStateException("Folkvangr did not receive its source cloud");
				return;
			}
		}
		FolkvangrCloud shape = (FolkvangrCloud)cloud;
		int size = shape.dfc$radius();
		// Because played is saved, the start effect is not replayed after a reload.
		if (!played) {
			DfcCoreEffects.folkvangr(level,position(),size,shape.dfc$antischrab());
			played = true;
		}
		double scale = shape.dfc$scale();
		// There is one row per 16 blocks of scale: scale 40 gives rows 2.5, targetRow 2 and
		// targetIndex floor(0.5·16) = 8, so half of ring 2 is due.
		double rows = scale/16;
		int targetRow = (int)Math.floor(rows);
		int targetIndex = (int)Math.floor((rows-targetRow)*rowTotal(targetRow));
		if (cloud.isRemoved() || scale > size) {
			targetRow = (int)Math.ceil(size/16d);
			// Setting targetIndex to rowTotal makes the loop complete the whole outer ring and
			// stop once row passes it.
			targetIndex = rowTotal(targetRow);
			// For size 100 this gives (3^1.25 − 1)·20 ≈ 58 ticks, a reach of 100 to 300 blocks and
			// a force of 25^0.75/30 ≈ 0.37; the phase starts next tick, after this tick's kills
			// and carving.
			postEffect = (int)(Math.min(Math.pow(size/50d+1,1.25)-1,400)*20);
			vacuumStart = size;
			vacuumEnd = size*3d;
			vacuumForce = Math.pow(size/4d,0.75)/30;
			DfcCoreEffects.vacuum(level,position(),postEffect,vacuumStart,vacuumEnd,vacuumForce);
		}
		for (Entity entity : level.getEntities(this, AABB.ofSize(position(), 0, 0, 0).inflate(scale))) {
			if (entity instanceof Ocelot)
				continue;
			if (entity.position().distanceTo(position()) > scale)
				continue;
			entity.hurtServer(level, level.damageSources().source(DfcDamageTypes.BACK), Integer.MAX_VALUE);
		}
		int x = getBlockX() >> 4;
		int z = getBlockZ() >> 4;
		// Carve chunks ring by ring around the origin chunk, resuming from the saved cursor
		while (row < targetRow || row == targetRow && column < targetIndex) {
			final int lineLength = sideLength(row);
			// Each ring is walked as four sides of lineLength chunks starting at offset cr; row 1
			// visits (0,1), (1,1), (1,0), (1,-1), (0,-1), (-1,-1), (-1,0), (-1,1).
			final int currentSide = column / lineLength;
			final int currentColumn = column - (currentSide*lineLength);
			final int cr = -Math.max(0,row-1);
			int rx = 0,rz = 0;
			switch (currentSide) {
			case 0: rx = cr+currentColumn; rz = row; break;
			case 1: rx = row; rz = -cr-currentColumn; break;
			case 2: rx = -cr-currentColumn; rz = -row; break;
			case 3: rx = -row; rz = cr+currentColumn; break;
			default: throw new IllegalStateException("Invalid Folkvangr ring cursor");
			}
			FolkvangrCarver.carve(level, blockPosition(), size, x+rx, z+rz);
			column++;
			if (column >= rowTotal(row)) {
				row++;
				column = 0;
			}
		}
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// The defaults match the field initialisers, so data without these keys starts at ring 0
		// with no vacuum phase.
		cloudId = input.read("cloud",UUIDUtil.CODEC).orElse(null);
		row = input.getIntOr("row",0);
		column = input.getIntOr("column",0);
		postEffect = input.getIntOr("post",-1);
		vacuumStart = input.getDoubleOr("vacuum_start",0);
		vacuumEnd = input.getDoubleOr("vacuum_end",0);
		vacuumForce = input.getDoubleOr("vacuum_force",0);
		played = input.getBooleanOr("played",false);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		if (cloudId != null)
			output.store("cloud",UUIDUtil.CODEC,cloudId);
		output.putInt("row",row);
		output.putInt("column",column);
		output.putInt("post",postEffect);
		output.putDouble("vacuum_start",vacuumStart);
		output.putDouble("vacuum_end",vacuumEnd);
		output.putDouble("vacuum_force",vacuumForce);
		output.putBoolean("played",played);
	}
}
