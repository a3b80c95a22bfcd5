/*
 * Clears cubes of blocks on the server and kills what stands in them. startCube spawns a cube
 * entity that owns a Cube, which holds chunk tickets over the footprint. Once all of those chunks
 * are live, the Cube sets the blocks to air and passes each entity inside to kill. kill marks
 * living targets dead at once and queues them in static lists, which the post-tick hook finishes
 * and clears every tick and server stop empties.
 */
package com.cytavo.entity.effect;

import com.hbm.platform.ServerEvents;
import com.hbm.util.ChunkUtil;
import com.cytavo.entity.CursedEntities;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/**
 * Server-side annihilation of cubic regions.
 * <p>
 * Blocks inside the cube are cleared once every chunk of its footprint is loaded. Living entities
 * caught inside are killed and queued; the queue is finished at the end of each server tick.
 */
public final class Annihilation {
	/**
	 * PENDING and CAUSES are parallel lists, so entry i of one belongs to entry i of the other.
	 * PENDING_IDS mirrors PENDING by entity id, so a target is queued at most once per tick.
	 */
	private static final ArrayList<Entity> PENDING = new ArrayList<>();
	private static final ArrayList<DamageSource> CAUSES = new ArrayList<>();
	private static final IntOpenHashSet PENDING_IDS = new IntOpenHashSet();

	private Annihilation() {
	}

	public static void register() {
		ServerEvents.TICK_POST.add(server -> finish());
		ServerEvents.STOPPING.add(server -> {
			PENDING.clear();
			CAUSES.clear();
			PENDING_IDS.clear();
		});
	}

	public static AnnihilationCubeEntity startCube(ServerLevel server,BlockPos center,int radius) {
		AnnihilationCubeEntity entity = new AnnihilationCubeEntity(CursedEntities.ANNIHILATION_CUBE.get(),server);
		// X and Z move to the block centre while Y stays at the block floor, so blockPosition() on
		// the entity gives back center.
		entity.setPos(center.getX()+0.5,center.getY(),center.getZ()+0.5);
		entity.arm(radius);
		ChunkUtil.holdOwnChunk(entity);
		// A refused entity is discarded and the call throws instead of returning a cube that is
		// not in the world.
		if (!server.addFreshEntity(entity)) {
			entity.discard();
			throw new IllegalStateException("Annihilation admission refused at "+center);
		}
		return entity;
	}

	/**
	 * Resolves Ender Dragon parts to the dragon itself, so every part of one dragon is queued
	 * at most once.
	 */
	public static Entity parent(Entity target) {
		if (target instanceof EnderDragonPart part) return parent(part.parentMob);
		return target;
	}

	public static void kill(ServerLevel server,Entity target,DamageSource cause) {
		Entity entity = parent(target);
		// Skips entities already removed or queued earlier this tick, which also covers the
		// several parts of one dragon.
		if (entity.isRemoved()||PENDING_IDS.contains(entity.getId())) return;
		// Release every passenger and riding edge immediately.
		entity.ejectPassengers();
		entity.stopRiding();
		if (entity instanceof LivingEntity living) {
			// A player already at zero health whose client has not finished loading is dismounted
			// but is not queued or killed again.
			if (living instanceof ServerPlayer player&&player.getHealth() <= 0f&&!player.connection.hasClientLoaded()) return;
			PENDING_IDS.add(entity.getId());
			PENDING.add(entity);
			CAUSES.add(cause);
			living.setHealth(0f);
			// Players get die() now, so their death is processed with this cause; other living
			// entities are only set to zero health and left to finish().
			if (living instanceof ServerPlayer) living.die(cause);
		}
		else entity.discard();
	}

	private static void finish() {
		for (int i = 0;i < PENDING.size();++i) {
			Entity entity = PENDING.get(i);
			if (entity.isRemoved()||!entity.isAlive()) continue;
			entity.ejectPassengers();
			entity.stopRiding();
			if (entity instanceof LivingEntity living) {
				living.setHealth(0f);
				// A player whose client has not loaded is left at zero health without die(), and
				// players are not removed here.
				if (living instanceof ServerPlayer player&&player.connection.hasClientLoaded()) living.die(CAUSES.get(i));
			}
			if (!(entity instanceof ServerPlayer)&&entity.isAlive()) entity.remove(Entity.RemovalReason.KILLED);
		}
		PENDING.clear();
		CAUSES.clear();
		PENDING_IDS.clear();
	}

	/**
	 * Chunk tickets held for one cubic annihilation. Polled by the owning entity; erasure happens
	 * exactly once, only after every chunk of the footprint is loaded.
	 */
	public static final class Cube implements AutoCloseable {
		private final ServerLevel server;
		private final BlockPos center;
		private final int radius;
		private final long[] chunks;
		private boolean closed;
		private boolean erased;

		public Cube(ServerLevel server,BlockPos center,int radius) {
			this.server = server;
			this.center = center.immutable();
			this.radius = radius;
			// Shifting right by 4 floors a block coordinate to its chunk, negative values
			// included, and the extra block widens the footprint. For example, center x 0 with
			// radius 20 gives chunks -2 through 1 (-21>>4 and 21>>4).
			int minX = center.getX()-radius-1>>4;
			int maxX = center.getX()+radius+1>>4;
			int minZ = center.getZ()-radius-1>>4;
			int maxZ = center.getZ()+radius+1>>4;
			this.chunks = new long[(maxX-minX+1)*(maxZ-minZ+1)];
			int index = 0;
			for (int x = minX;x <= maxX;++x) {
				for (int z = minZ;z <= maxZ;++z) {
					long chunk = ChunkPos.pack(x,z);
					this.chunks[index++] = chunk;
					ChunkUtil.addBlastTicket(server,chunk);
				}
			}
			ChunkUtil.flushChunkTickets(server);
		}

		public boolean ready() {
			if (closed) throw new IllegalStateException("Closed annihilation cube");
			for (long chunk : chunks) {
				if (ChunkUtil.liveChunkNow(server,chunk)==null) return false;
			}
			return true;
		}

		public void erase() {
			// Throws on a second erase or before every chunk is live; ready() itself throws once
			// the cube is closed.
			if (erased||!ready()) throw new IllegalStateException("Annihilation cube is not admitted");
			erased = true;
			for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius,-radius,-radius),center.offset(radius,radius,radius))) {
				server.setBlock(pos,Blocks.AIR.defaultBlockState(),3);
			}
			// The box ends one past the last block on each axis, so entities in the outermost
			// blocks of the 2*radius+1 wide cube are included.
			AABB bounds = new AABB(center.getX()-radius,center.getY()-radius,center.getZ()-radius,center.getX()+radius+1,center.getY()+radius+1,center.getZ()+radius+1);
			DamageSource cause = server.damageSources().genericKill();
			List<Entity> entities = server.getEntities((Entity)null,bounds);
			for (Entity entity : entities) {
				// Cube entities are skipped, so the owner, which discards itself after erase, is
				// not passed to kill.
				if (!(entity instanceof AnnihilationCubeEntity)) Annihilation.kill(server,entity,cause);
			}
		}

		@Override
		public void close() {
			if (closed) return;
			closed = true;
			for (long chunk : chunks) ChunkUtil.releaseChunkAsync(server,chunk);
		}
	}
}
