/*
 * Runs a large staged detonation at a position and carries the responsible entity through a
 * thread-local. attributeImpact records an owner only while its runnable runs, and code reached
 * inside can claim it once through takeImpactDetonator. detonate sends an effects payload before
 * and after a vanilla explosion, then spawns waves of entities, ending with a falling nuke owned
 * by the detonator when that is a living entity.
 */
package com.cytavo.blockentity;

import com.hbm.blocks.ModBlocks;
import com.hbm.entity.ModEntities;
import com.hbm.entity.projectile.BoxcarEntity;
import com.hbm.entity.projectile.BulletBaseMK4Entity;
import com.hbm.entity.projectile.FallingNukeEntity;
import com.hbm.entity.projectile.RBMKDebrisEntity;
import com.hbm.explosion.BlastDebris;
import com.hbm.items.weapon.sedna.factory.XFactoryCatapult;
import com.hbm.sound.ModSounds;
import com.hbm.util.ChunkUtil;
import com.cytavo.entity.CursedEntities;
import com.cytavo.entity.effect.RainbowEntity;
import com.cytavo.packet.PinkDoorEffectsPayload;
import com.cytavo.sound.CursedSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/** The pink-door nuclear explosion. */
public final class PinkDoorDetonation {
	/** Detonator of the impact currently being run on this thread. */
	private static final ThreadLocal<Entity> IMPACT_DETONATOR = new ThreadLocal<>();

	private PinkDoorDetonation() {
	}

	/** Runs the impact with the owner recorded as its detonator. */
	public static void attributeImpact(@Nullable Entity owner, Runnable impact) {
		// The owner is recorded even when null.
		IMPACT_DETONATOR.set(owner);
		try {
			impact.run();
		} finally {
			// Clearing in finally keeps an unclaimed owner, or one left by a throw, from leaking
			// into later work on this thread.
			IMPACT_DETONATOR.remove();
		}
	}

	public static @Nullable Entity takeImpactDetonator() {
		Entity owner = IMPACT_DETONATOR.get();
		// Claiming clears the slot, so a second call within the same impact returns null.
		IMPACT_DETONATOR.remove();
		return owner;
	}

	/** The explosion, debris, rainbows, falling corium, catapult nukes, boxcars and a falling nuke. */
	public static void detonate(ServerLevel level, BlockPos pos, @Nullable Entity detonator) {
		PinkDoorEffectsPayload.send(level, pos, false);
		// Explosion with no source entity, power 15 and block interaction, centred on the block.
		level.explode(null, pos.getX()+0.5, pos.getY()+0.5, pos.getZ()+0.5, 15F, Level.ExplosionInteraction.BLOCK);
		PinkDoorEffectsPayload.send(level, pos, true);
		level.playSound(null, pos, ModSounds.RBMK_EXPLOSION.get(), SoundSource.BLOCKS, 30F, 1F);
		debris(level, pos, RBMKDebrisEntity.DebrisType.BLANK, 15);
		debris(level, pos, RBMKDebrisEntity.DebrisType.GRAPHITE, 10);
		debris(level, pos, RBMKDebrisEntity.DebrisType.LID, 4);
		debris(level, pos, RBMKDebrisEntity.DebrisType.FUEL, 6);
		debris(level, pos, RBMKDebrisEntity.DebrisType.ROD, 9);
		BlastDebris.shower(level, pos.getX()+0.5, pos.getY()+0.5, pos.getZ()+0.5, 0, 1, 0, 35, 0.2);
		BlastDebris.shrapnel(level, pos.getX()+0.5, pos.getY()+0.5, pos.getZ()+0.5, 8);
		// All 30 rainbows spawn at one point, each with its own shoot sound at a random pitch from
		// 0.8 to 1.2.
		for (int i = 0; i < 30; ++i) {
			RainbowEntity rainbow = new RainbowEntity(CursedEntities.ENTITY_RAINBOW.get(), level);
			rainbow.setPos(pos.getX()+0.5-0.16F, pos.getY()+0.5+0.2125F-0.1F, pos.getZ()+0.5);
			rainbow.initialize();
			level.addFreshEntity(rainbow);
			level.playSound(null, pos.getX()+0.5, pos.getY()+0.5, pos.getZ()+0.5,
					CursedSounds.ZOMG_SHOOT.get(), SoundSource.AMBIENT, 10F, 0.8F+level.getRandom().nextFloat()*0.4F);
		}
		for (int i = 0; i < 25; ++i) {
			// x and z fall within pos±100 (nextInt(201) gives 0..200), and y falls from 455 to
			// 504.
			int x = pos.getX()+level.getRandom().nextInt(201)-100;
			int y = level.getRandom().nextInt(50)+455;
			int z = pos.getZ()+level.getRandom().nextInt(201)-100;
			// Blocks aimed at unloaded chunks are skipped, so fewer than 25 may spawn.
			if (ChunkUtil.chunkIfLoaded(level, new BlockPos(x, y, z)) == null)
				continue;
			FallingBlockEntity corium = new FallingBlockEntity(EntityTypes.FALLING_BLOCK, level);
			corium.blockState = ModBlocks.CORIUM.get().defaultBlockState();
			corium.blocksBuilding = true;
			corium.setPos(x, y, z);
			// Previous-position fields match the spawn point so the first tick doesn't start from
			// the origin.
			corium.xo = x;
			corium.yo = y;
			corium.zo = z;
			corium.setStartPos(corium.blockPosition());
			level.addFreshEntity(corium);
		}
		for (int i = 0; i < 19; ++i) {
			// Iterations 2 and 3 spawn boxcars at y=350 with Gaussian offsets of spread 25,
			// leaving at most 17 catapult nukes.
			if (i == 2 || i == 3) {
				BoxcarEntity boxcar = new BoxcarEntity(ModEntities.BOXCAR.get(), level);
				boxcar.setPos(pos.getX()+level.getRandom().nextGaussian()*25, 350, pos.getZ()+level.getRandom().nextGaussian()*25);
				level.addFreshEntity(boxcar);
				continue;
			}
			// (d*2-0.5)*20 with d in [0,1) gives offsets from -10 up to 30, so targets lean toward
			// +x and +z; d=0.25 gives 0.
			BlockPos target = pos.offset(Mth.floor((level.getRandom().nextDouble()*2-0.5)*20), 0,
					Mth.floor((level.getRandom().nextDouble()*2-0.5)*20));
			LevelChunk chunk = ChunkUtil.chunkIfLoaded(level, target);
			if (chunk == null)
				continue;
			BulletBaseMK4Entity nuke = new BulletBaseMK4Entity(level, XFactoryCatapult.nuke_high, 100, 0, 0, 90);
			nuke.setPos(target.getX(),
					chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, target.getX(), target.getZ())+1+50+i*15, target.getZ());
			nuke.setFlightDirection(0, -0.15, 0);
			level.addFreshEntity(nuke);
		}
		FallingNukeEntity nuke = new FallingNukeEntity(level, 0, 0, 174, 0, 50, 0, 0);
		// Ownership is set only for a living detonator; any other entity or null leaves the nuke
		// unowned.
		if (detonator instanceof LivingEntity)
			nuke.setOwner(detonator);
		// Spawned 80 blocks above the top motion-blocking block at the door's column.
		nuke.setPos(pos.getX(), level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ())+80, pos.getZ());
		level.addFreshEntity(nuke);
	}

	private static void debris(ServerLevel level, BlockPos pos, RBMKDebrisEntity.DebrisType type, int count) {
		for (int j = 0; j < count; ++j) {
			RBMKDebrisEntity debris = new RBMKDebrisEntity(level, pos.getX()+0.5, pos.getY()+1, pos.getZ()+0.5, type);
			double x = level.getRandom().nextGaussian()*0.5;
			double z = level.getRandom().nextGaussian()*0.5;
			// Upward speed ranges from 0.5 to 2.0, and sideways speed is Gaussian with spread 0.5.
			double y = 0.5+level.getRandom().nextDouble()*1.5;
			// Lids fly with half the sideways speed and an extra 0.5 upward.
			if (type == RBMKDebrisEntity.DebrisType.LID) {
				x *= 0.5;
				y += 0.5;
				z *= 0.5;
			}
			debris.setDeltaMovement(x, y, z);
			level.addFreshEntity(debris);
		}
	}
}
