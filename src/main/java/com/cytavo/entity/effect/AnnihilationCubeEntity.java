/*
 * Entity carrying one cube annihilation. Once armed with a radius, it builds a Cube from its own
 * block position on its first server tick and polls it each tick until every chunk is live. It
 * then erases once, releases the tickets and discards itself. The radius is saved but the Cube is
 * not, so a reloaded entity requests its tickets again.
 */
package com.cytavo.entity.effect;

import com.hbm.entity.logic.ExplosionChunkloadingEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public final class AnnihilationCubeEntity extends ExplosionChunkloadingEntity {
	/**
	 * -1 marks an unarmed entity; arm() accepts a single non-negative radius only once.
	 */
	private int radius = -1;
	private Annihilation.@Nullable Cube cube;

	public AnnihilationCubeEntity(EntityType<? extends AnnihilationCubeEntity> type,Level level) {
		super(type,level);
	}

	void arm(int radius) {
		if (this.radius >= 0||radius < 0) throw new IllegalArgumentException("Invalid annihilation cube admission");
		this.radius = radius;
	}

	public int radius() {
		return radius;
	}

	public void advance() {
		if (!(level() instanceof ServerLevel server)||isRemoved()) return;
		if (radius < 0) throw new IllegalStateException("Unarmed annihilation cube");
		if (cube==null) cube = new Annihilation.Cube(server,blockPosition(),radius);
		if (!cube.ready()) return;
		Annihilation.Cube admitted = cube;
		// The field is cleared before erasing, so remove(), reached through discard(), does not
		// close the cube a second time. The finally block releases tickets and discards even if
		// erase throws.
		cube = null;
		try {
			admitted.erase();
		} finally {
			admitted.close();
			discard();
		}
	}

	@Override
	public void tick() {
		super.tick();
		advance();
	}

	@Override
	public void remove(Entity.RemovalReason reason) {
		// Covers removal before the erase ran, so held tickets are released.
		if (cube!=null) {
			cube.close();
			cube = null;
		}
		super.remove(reason);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		radius = input.getIntOr("radius",-1);
		if (radius < 0) throw new IllegalArgumentException("Invalid saved annihilation radius");
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putInt("radius",radius);
	}
}
