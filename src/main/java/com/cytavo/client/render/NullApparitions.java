package com.cytavo.client.render;

import com.hbm.util.GameTime;
import com.cytavo.client.CursedClientLevel;
import com.cytavo.world.CursedWorldClientConfig;
import com.cytavo.world.biome.CursedBiomes;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/// World-owned null apparition state for one client level.
///
/// Snapshots are immutable and carry the spawner generation, so frames of
/// retired figures are no longer visible.
public final class NullApparitions {
	private NullApparitions() {}

	public static final class LevelState {
		private final ArrayList<NullActor> actors = new ArrayList<>();
		private @Nullable VisualizationManager manager;
		/**
		 * The minimum value never matches a real tick, so the first call always runs.
		 */
		private long lastTick = Long.MIN_VALUE;
	}

	/**
	 * Read by NullFrame.visible for every frame it draws.
	 */
	private static volatile long generation;
	private static boolean screenshotPending;
	private static boolean screenshotControl;

	/// Generation counter, advanced whenever all figures are retired.
	public static long generation() { return generation; }

	public static List<NullActor> actors() {
		// A copy, so callers are unaffected by later adds and removals.
		return List.copyOf(state(Minecraft.getInstance().level).actors);
	}

	public static boolean inBiome(ClientLevel world, BlockPos position) {
		return CursedWorldClientConfig.schizoMode() || world.getBiome(position).is(CursedBiomes.DIGAMMA_CRATER);
	}

	private static LevelState state(ClientLevel level) {
		return CursedClientLevel.of(level).cytavo$apparitions();
	}

	private static void retireActors(LevelState state) {
		// Bumped before clearing so every frame already handed out fails its generation check.
		++generation;
		for (NullActor actor : state.actors) {
			actor.alive = false;
			if (state.manager != null)
				state.manager.effects().queueRemove(actor);
		}
		state.actors.clear();
	}

	public static void tick() {
		Minecraft client = Minecraft.getInstance();
		ClientLevel level = client.level;
		if (level == null || client.player == null || client.isPaused()) return;
		LevelState state = state(level);
		// Runs at most once per game tick, however often it is called.
		if (GameTime.ticks() == state.lastTick) return;
		state.lastTick = GameTime.ticks();

		Vec3 player = client.player.position();
		boolean playerInBiome = inBiome(level, client.player.blockPosition());
		for (Iterator<NullActor> iterator = state.actors.iterator(); iterator.hasNext();) {
			NullActor actor = iterator.next();
			actor.tick(player, client.player.getEyeY());
			double distance = player.distanceTo(actor.position);
			// A figure stays only while both it and the player are in the biome and it is 20–200
			// blocks away. Otherwise it is marked dead, removed from Flywheel and dropped.
			if (playerInBiome && inBiome(level, BlockPos.containing(actor.position))
					&& distance >= 20 && distance <= 200)
				continue;
			actor.alive = false;
			if (state.manager != null)
				state.manager.effects().queueRemove(actor);
			iterator.remove();
		}

		// No new figures while a screenshot is pending.
		if (state.actors.size() >= 20 || client.isPaused() || screenshotPending || !playerInBiome) return;

		// Spawn on the ground in a 60–140 block ring around the player; figures
		// outside 20–200 blocks are evicted above.
		RandomSource random = level.getRandom();
		double distance = 60 + random.nextDouble() * 80;
		double direction = random.nextDouble() * Math.PI * 2;
		int x = Mth.floor(player.x + Math.cos(direction) * distance);
		int z = Mth.floor(player.z + Math.sin(direction) * distance);
		// Unloaded chunks are skipped, and the attempt is simply retried next tick. The shift by 4
		// turns block coordinates into chunk coordinates.
		if (!level.hasChunk(x >> 4, z >> 4)) return;
		BlockPos position = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
		// Needs a solid block under the spot and the spot itself in the biome.
		if (!level.getBlockState(position.below()).isSolid() || !inBiome(level, position)) return;

		NullActor actor = new NullActor(level, new Vec3(x + 0.5, position.getY(), z + 0.5));
		state.actors.add(actor);
		if (state.manager != null)
			state.manager.effects().queueAdd(actor);
	}

	/// Prepares current world figures. If Flywheel's manager has changed, the
	/// figures are moved onto the new one. Frames are returned for native drawing
	/// only when there is no Flywheel manager.
	public static NullFrame[] prepare(float partialTick) {
		Minecraft client = Minecraft.getInstance();
		ClientLevel level = client.level;
		if (level == null || client.player == null) return new NullFrame[0];
		LevelState state = state(level);
		VisualizationManager next = VisualizationManager.get(level);
		// A changed manager gets every live figure re-queued, and the old one has them removed, so
		// none is drawn twice or lost.
		if (next != state.manager) {
			if (state.manager != null)
				for (NullActor actor : state.actors) state.manager.effects().queueRemove(actor);
			state.manager = next;
			if (next != null)
				for (NullActor actor : state.actors) next.effects().queueAdd(actor);
		}
		NullFrame[] frames = new NullFrame[state.actors.size()];
		for (int index = 0; index < frames.length; ++index) {
			NullActor actor = state.actors.get(index);
			// Frames are built even under Flywheel. actor.frame keeps the latest one for other
			// readers.
			frames[index] = actor.frame = actor.prepare(client.player.position(), partialTick, generation);
		}
		// With a manager present the native path gets nothing, so figures are not drawn by both.
		return state.manager == null ? frames : new NullFrame[0];
	}

	/// Retires all figures and defers the screenshot until after the next frame.
	public static void requestScreenshot(boolean control) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level != null) retireActors(state(level));
		// The pending flag also blocks spawning, so the retired figures stay absent until
		// afterFrame grabs the image.
		screenshotPending = true;
		screenshotControl = control;
	}

	/// Takes a pending screenshot.
	public static void afterFrame() {
		if (!screenshotPending) return;
		// Cleared before grabbing, so a failed grab is not retried every frame.
		screenshotPending = false;
		Screenshot.grab(Minecraft.getInstance(), screenshotControl);
	}
}
