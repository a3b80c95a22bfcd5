/*
 * Handles jump packets on the client. jet spawns a standalone jet particle, while body keeps one
 * body particle per core block in the level's LevelState map, keyed by the packed BlockPos.
 * retire, blockChanged, chunkChanged and reload keep that map and each body's geometry current.
 */
package com.cytavo.client;

import com.hbm.blockentity.machine.rbmk.RBMKBaseBlockEntity;
import com.cytavo.client.particle.RBMKJumpBodyParticle;
import com.cytavo.client.particle.RBMKJumpJetParticle;
import com.cytavo.client.render.RBMKJumpBlockMeshes;
import com.cytavo.packet.RBMKJetPayload;
import com.cytavo.packet.RBMKJumpPayload;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public final class RBMKJumpEffects {
	private RBMKJumpEffects() {
	}

	private static Long2ObjectOpenHashMap<RBMKJumpBodyParticle> bodies(ClientLevel level) {
		return CursedClientLevel.of(level).cytavo$rbmkJumps().bodies;
	}

	public static void jet(RBMKJetPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		// Packets for any dimension other than the loaded level's are dropped.
		if (level == null || !level.dimension().identifier().equals(payload.dimension))
			return;
		minecraft.particleEngine.add(new RBMKJumpJetParticle(level, payload.x, payload.y, payload.z, payload.lifetime));
	}

	public static void body(RBMKJumpPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		if (level == null || !level.dimension().identifier().equals(payload.dimension)
				|| !(level.getBlockEntity(payload.core) instanceof RBMKBaseBlockEntity owner))
			return;

		Long2ObjectOpenHashMap<RBMKJumpBodyParticle> bodies = bodies(level);
		long key = payload.core.asLong();
		RBMKJumpBodyParticle old = bodies.get(key);
		// A repeated packet leaves a live body with the same owner in place; a dead body, or one
		// for another block entity, is removed and replaced.
		if (old != null && old.isAlive() && old.owner == owner)
			return;
		if (old != null)
			old.remove();
		RBMKJumpBodyParticle actor = new RBMKJumpBodyParticle(level, owner);
		bodies.put(key, actor);
		minecraft.particleEngine.add(actor);
	}

	public static void retire(RBMKJumpBodyParticle actor) {
		// The two-argument remove drops the entry only while it still maps to this actor, so a
		// replaced body that retires late cannot evict its successor.
		bodies(actor.level()).remove(actor.core.asLong(), actor);
	}

	public static void blockChanged(ClientLevel level, BlockPos position) {
		// The loop runs over a copy, so it is unaffected if the map changes during rebuild.
		for (RBMKJumpBodyParticle actor : java.util.List.copyOf(bodies(level).values())) {
			if (actor.depends(position)) {
				actor.rebuild();
			}
		}
	}

	public static void chunkChanged(ClientLevel level, ChunkPos chunk) {
		for (RBMKJumpBodyParticle actor : java.util.List.copyOf(bodies(level).values())) {
			for (long position : actor.geometry().dependencies()) {
				// Shifting by 4 gives chunk coordinates, rounding down: x -1 falls in chunk -1 and
				// x 16 in chunk 1.
				if ((BlockPos.getX(position) >> 4) == chunk.x() && (BlockPos.getZ(position) >> 4) == chunk.z()) {
					actor.rebuild();
					break;
				}
			}
		}
	}

	public static void reload() {
		// Cached meshes are cleared before any body rebuilds.
		RBMKJumpBlockMeshes.clear();
		ClientLevel level = Minecraft.getInstance().level;
		if (level != null) {
			for (RBMKJumpBodyParticle actor : java.util.List.copyOf(bodies(level).values())) {
				actor.rebuild();
			}
		}
	}

	public static final class LevelState {
		private final Long2ObjectOpenHashMap<RBMKJumpBodyParticle> bodies = new Long2ObjectOpenHashMap<>();
	}
}
