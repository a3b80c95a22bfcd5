/*
 * Bridges the shared baleonite model to the Fabric renderer: the parent picks the model parts, and
 * each part then emits its own quads in turn.
 */
package com.cytavo.fabric.client;

import com.cytavo.client.model.BaleoniteModel;

import java.util.ArrayList;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public final class FabricBaleoniteModel extends BaleoniteModel {
	public FabricBaleoniteModel(ModelBaker modelBakery, int heat) {
		super(modelBakery, heat);
	}

	@Override
	public void emitQuads(
			QuadEmitter emitter,
			BlockAndTintGetter level,
			BlockPos pos,
			BlockState state,
			RandomSource random,
			Predicate<Direction> cullTest
	) {
		ArrayList<BlockStateModelPart> parts = new ArrayList<>(1);
		// The parent fills the list for this position, state and random source. Every part then
		// writes, in list order, to the same emitter and shares the one cull test.
		collectParts(level, pos, state, random, parts);
		for (BlockStateModelPart part : parts) {
			part.emitQuads(emitter, cullTest);
		}
	}

}
