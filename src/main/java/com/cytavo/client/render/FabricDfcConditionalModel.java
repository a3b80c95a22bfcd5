/*
 * Fabric form of DfcConditionalModel: it lets the base class pick the model parts for a position,
 * forwards their quads to Fabric's QuadEmitter, and reports the base class's geometry key.
 */
package com.cytavo.client.render;

import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.client.model.DfcConditionalModel;

import java.util.ArrayList;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class FabricDfcConditionalModel extends DfcConditionalModel {
	public FabricDfcConditionalModel(DfcModelParts.Kind kind,Direction facing,HFRWavefrontObject cursed,Material.Baked material,Material.Baked particle,@Nullable BlockStateModelPart baseline) {
		super(kind,facing,cursed,material,particle,baseline);
	}

	@Override
	public void emitQuads(QuadEmitter emitter,BlockAndTintGetter level,BlockPos position,BlockState state,RandomSource random,Predicate<@Nullable Direction> cull) {
		// Sized for one part; the list grows if collectParts adds more.
		ArrayList<BlockStateModelPart> parts = new ArrayList<>(1);
		collectParts(level,position,state,random,parts);
		// Each part emits its quads with the caller's cull predicate unchanged.
		for (BlockStateModelPart part : parts) part.emitQuads(emitter,cull);
	}

	@Override
	public @Nullable Object createGeometryKey(BlockAndTintGetter level,BlockPos position,BlockState state,RandomSource random) {
		// The key depends only on level and position; state and random are not consulted.
		return geometryKey(level,position);
	}
}
