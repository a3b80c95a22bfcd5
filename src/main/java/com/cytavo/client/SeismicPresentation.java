/*
 * Drives the client-side ground-shake effect and the structural-integrity tooltip. The client
 * calls tick, which runs at most once per game tick and keeps results in a LevelState attached to
 * the current client level. While the seismic client value is positive and the player stands on
 * the ground, tick rolls a small field-of-view dip and random camera offsets; otherwise it resets
 * them. fov, cameraX and cameraY read those stored values back. tooltip uses heldState to add mass
 * and glue lines for block items, but only in automatic mode.
 */
package com.cytavo.client;

import com.hbm.util.GameTime;
import com.cytavo.handler.seismic.StructuralIntegrity;

import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class SeismicPresentation {
	/**
	 * Per-level shake values. lastTick starts at Long.MIN_VALUE so the first tick always updates,
	 * and fov 1 means the view is left unchanged.
	 */
	public static final class LevelState { private long lastTick = Long.MIN_VALUE; private float fov = 1, shakeX, shakeY; }
	private static final Random RANDOM = new Random();

	private SeismicPresentation() {}

	public static void tick() {
		var client = Minecraft.getInstance();
		if (client.level == null || client.player == null || client.isPaused()) return;
		var state = CursedClientLevel.of(client.level).cytavo$seismic();
		long tick = GameTime.ticks();
		// Skips a second call within the same game tick, so repeated calls neither reroll the
		// shake nor speed it up.
		if (tick == state.lastTick) return;
		state.lastTick = tick;
		if (SeismicClientState.value() > 0F && client.player.onGround()) {
			// nextInt(2) is 0 or 1, so fov flips at random between 1.0 and 0.98.
			state.fov = 1F - RANDOM.nextInt(2) * 0.02F;
			// Each offset falls in [-0.5, 0.5) and is scaled later by cameraX and cameraY.
			state.shakeX = RANDOM.nextFloat() - 0.5F;
			state.shakeY = RANDOM.nextFloat() - 0.5F;
		} else {
			state.fov = 1F;
			state.shakeX = state.shakeY = 0F;
		}
	}

	public static float fov(ClientLevel level) { return CursedClientLevel.of(level).cytavo$seismic().fov; }
	/**
	 * Horizontal shake stays within about ±0.025, ten times the vertical range of about ±0.0025
	 * below.
	 */
	public static float cameraX() { return current().shakeX * 0.05F; }
	public static float cameraY() { return current().shakeY * 0.005F; }
	private static LevelState current() { return CursedClientLevel.of(Minecraft.getInstance().level).cytavo$seismic(); }

	/** Block state the held block item would place, including its stored state properties. */
	public static BlockState heldState(ItemStack stack) {
		// The cast requires a BlockItem; tooltip checks for one before calling this.
		Block block = ((BlockItem)stack.getItem()).getBlock();
		return stack.getOrDefault(DataComponents.BLOCK_STATE,
				BlockItemStateProperties.EMPTY)
				.apply(block.defaultBlockState());
	}

	public static void tooltip(ItemStack stack, Consumer<Component> output) {
		if (!SeismicClientState.automatic() || !(stack.getItem() instanceof BlockItem)) return;
		BlockState state = heldState(stack);
		int mass = StructuralIntegrity.mass(state);
		int glue = StructuralIntegrity.glue(state);
		output.accept(Component.translatable("gui.cytavo.structural_integrity.title").withStyle(ChatFormatting.RED));
		output.accept(Component.translatable("gui.cytavo.structural_integrity.mass",
				mass == -1 ? "?" : mass).withStyle(ChatFormatting.DARK_RED));
		output.accept(Component.translatable("gui.cytavo.structural_integrity.glue",
				glue == -1 ? "?" : glue).withStyle(ChatFormatting.DARK_RED));
	}
}
