/*
 * Destroys an absorber block in a scripted failure. Shrapnel entities are launched from the block
 * center along a frame that faces the dominant axis toward the target, and each kind gets its own
 * rotation pattern and sideways spread. Flame, sound and a block-breaking explosion follow. Every
 * random value comes from the level's RandomSource.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.explosion.BlastSmoke;
import com.cytavo.entity.CursedEntities;
import com.cytavo.entity.effect.AbsorberShrapnelEntity;
import com.cytavo.sound.CursedSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class DfcComponentFaults {
	private DfcComponentFaults() {
	}

	/**
	 * Removes the absorber before anything else. It then spawns eight shrapnel pieces (3 beam, 2
	 * corner, cable, core, front), followed by a flame ring, a sound and a power-2 explosion that
	 * breaks blocks.
	 */
	public static void absorber(ServerLevel level, BlockPos position, BlockPos target) {
		level.removeBlock(position, false);
		for (int i = 0; i < 3; i++)
			spawn(level, position, target, AbsorberShrapnelEntity.Kind.BEAM);
		for (int i = 0; i < 2; i++)
			spawn(level, position, target, AbsorberShrapnelEntity.Kind.CORNER);
		spawn(level, position, target, AbsorberShrapnelEntity.Kind.CABLE);
		spawn(level, position, target, AbsorberShrapnelEntity.Kind.CORE);
		spawn(level, position, target, AbsorberShrapnelEntity.Kind.FRONT);
		BlastSmoke.flameRing(
				level,
				position.getX() + 0.5,
				position.getY(),
				position.getZ() + 0.5,
				12,
				3.0
		);
		level.playSound(
				null,
				position,
				(SoundEvent)CursedSounds.MACHINE_EXPLODE.get(),
				SoundSource.BLOCKS,
				10,
				1
		);
		level.explode(
				null,
				position.getX() + 0.5,
				position.getY() + 0.5,
				position.getZ() + 0.5,
				2,
				true,
				Level.ExplosionInteraction.BLOCK
		);
	}

	private static void spawn(
			ServerLevel level,
			BlockPos position,
			BlockPos target,
			AbsorberShrapnelEntity.Kind kind
	) {
		RandomSource random = level.getRandom();
		Vec3 center = Vec3.atCenterOf(position);
		// The frame looks from the block center one block along the face that front picks, so
		// every kind starts from an axis-aligned heading.
		DfcFrame frame = DfcFrame.looking(center, center.add(Vec3.atLowerCornerOf(DfcAiming.front(position, target).getUnitVec3i())));
		AbsorberShrapnelEntity entity = new AbsorberShrapnelEntity(CursedEntities.ENTITY_DFC_ABSORBER_SHRAPNEL.get(), level);
		entity.setPos(center);
		entity.kind(kind);
		double forward = 0.35;
		double spread = 0.15;
		switch (kind) {
			case BEAM -> {
				// Values 0 to 7 choose one of four Y turns (value / 2 times 90) and an X tilt of
				// -45 or 45. Values 8 to 11 choose a diagonal Y turn: value 10 gives rotateY(135).
				int value = random.nextInt(12);
				if (value < 8)
					frame = frame.rotateY(Math.floorDiv(value, 2) * 90).rotateX(Math.floorMod(value, 2) * 90 - 45);
				else
					frame = frame.rotateY((value - 8) * 90 - 45);
			}
			case CABLE -> {
				frame = frame.rotateX(90).rotateY(random.nextInt(4) * 90);
				spread = 0.2;
			}
			case CORNER -> frame = frame.rotateX(random.nextInt(4) * 90 - 45).rotateY(random.nextInt(2) * 90 - 45);
			// The core piece stays at the block center with only a small Gaussian drift and skips
			// the frame-based launch below.
			case CORE -> {
				entity.setDeltaMovement(
						random.nextGaussian() * 0.05,
						random.nextGaussian() * 0.05,
						random.nextGaussian() * 0.05
				);
				level.addFreshEntity(entity);
				return;
			}
			case FRONT -> spread = 0.2;
		}
		// The forward speed is (r + 1) / 2 * 0.35, so it lies in [0.175, 0.35). Gaussian sideways
		// components are scaled by spread, which is 0.2 for cable and front pieces.
		Vec3 velocity = frame.front().scale((random.nextDouble() + 1) / 2 * forward)
				.add(frame.up().scale(random.nextGaussian() * spread))
				.add(frame.right().scale(random.nextGaussian() * spread));
		// Starts one third of a block ahead along the frame's front.
		entity.setPos(frame.position().add(frame.front().scale(1.0 / 3.0)));
		entity.setDeltaMovement(velocity);
		level.addFreshEntity(entity);
	}
}
