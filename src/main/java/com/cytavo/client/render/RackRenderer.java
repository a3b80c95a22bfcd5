/*
 * Draws a storage rack's pallets and stored blocks in the vanilla pipeline when Flywheel does not
 * visualize the level or native drawing is forced. extractRenderState reads the rack's facing and
 * its four display states. It fills the pallet pose and one pose per filled slot through
 * RackPoses, and builds a moving-block state for each slot that holds a block. Slots 0 and 1 sit
 * on the lower pallet, slots 2 and 3 on the upper. submit draws the pallets that hold something,
 * then each stored block under its own pose.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.HybridBlockEntityRenderState;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.machine.storage.RackBlockEntity;
import com.cytavo.blocks.machine.storage.RackBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Native renderer of the Sellacity rack: a pallet on each shelf that holds a block, and the stored
 * blocks drawn with their own models. RackVisual draws the same where Flywheel runs.
 */
public final class RackRenderer implements BlockEntityRenderer<RackBlockEntity, RackRenderer.State>, ConcurrentRenderStateExtraction {
	/// The rack mesh, whose groups palletLower and palletUpper are the two pallets, and their texture.
	public static final Identifier MESH = Identifier.parse("cytavo:models/storage/rack/rack.obj");
	public static final Identifier PALLET = Identifier.parse("cytavo:textures/_integrated/decoration/rack/pallet.png");

	/// Group ids of the lower and the upper pallet.
	private record Pallets(HFRWavefrontObject mesh, int[] ids) {}

	/**
	 * Keyed by mesh id; only MESH is ever requested here, so it holds one entry.
	 */
	private static final RendererReloadCache<Identifier, Pallets> PALLETS = new RendererReloadCache<>(id -> {
		HFRWavefrontObject mesh = Meshes.load(id);
		// Index 0 is the lower pallet and index 1 the upper, matching the half numbers in submit.
		return new Pallets(mesh, new int[]{mesh.partId("palletLower"), mesh.partId("palletUpper")});
	});

	public RackRenderer(BlockEntityRendererProvider.Context context) {}

	@Override
	public State createRenderState() {
		return new State();
	}

	/// Stored blocks stand out of the rack's own block.
	@Override
	public boolean shouldRenderOffScreen() {
		return true;
	}

	@Override
	public void extractRenderState(RackBlockEntity rack, State state, float partial, Vec3 camera,
			ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
		BlockEntityRenderer.super.extractRenderState(rack, state, partial, camera, crumbling);
		// A retained rack skips all further extraction, since submit will draw nothing for it.
		state.retained = !state.forceNative && VisualizationManager.supportsVisualization(rack.getLevel());
		if (state.retained) return;
		Direction facing = rack.getBlockState().getValue(RackBlock.FACING);
		// Read by slot index 0 to 3, so the list must hold at least four states.
		List<BlockState> boxes = rack.displayStates();
		RackPoses.world(state.pallet, facing);
		for (int half = 0; half < 2; half++)
			// A pallet shows while either of its two slots holds a block.
			state.full[half] = !boxes.get(half * 2).isAir() || !boxes.get(half * 2 + 1).isAir();
		for (int slot = 0; slot < 4; slot++) {
			BlockState stored = boxes.get(slot);
			if (stored.isAir()) {
				// Nulled so submit skips the slot; its pose is then left unset.
				state.blocks[slot] = null;
				continue;
			}
			MovingBlockRenderState moving = new MovingBlockRenderState();
			RackPoses.extract(moving, rack, stored, false);
			state.blocks[slot] = moving;
			// The slot pose is computed only for slots that hold a block.
			RackPoses.stored(state.slots[slot], facing, slot);
		}
	}

	@Override
	public void submit(State state, PoseStack poses, SubmitNodeCollector collector, CameraRenderState camera) {
		if (state.retained) return;
		Pallets pallets = PALLETS.get(MESH);
		RenderType type = RenderTypes.entityCutoutCull(PALLET);
		int light = state.lightCoords;
		poses.pushPose();
		// The pallet pose comes already combined from RackPoses.world, so the pallets need no
		// further translation.
		poses.mulPose(state.pallet);
		for (int half = 0; half < 2; half++) {
			if (!state.full[half]) continue;
			int id = pallets.ids()[half];
			// id is a fresh local on each pass, so each lambda draws its own pallet group.
			collector.submitCustomGeometry(poses, type, (pose, buffer) -> pallets.mesh().renderPart(pose, buffer, light, -1, id));
		}
		poses.popPose();
		for (int slot = 0; slot < 4; slot++) {
			if (state.blocks[slot] == null) continue;
			// Each block gets its own push and pop, so one slot's pose never carries into the
			// next.
			poses.pushPose();
			poses.mulPose(state.slots[slot]);
			collector.submitMovingBlock(poses, state.blocks[slot]);
			poses.popPose();
		}
	}

	public static final class State extends HybridBlockEntityRenderState {
		boolean retained;
		/**
		 * These fields are written in place by RackPoses and the loops, never reassigned.
		 */
		final Matrix4f pallet = new Matrix4f();
		final boolean[] full = new boolean[2];
		/// One stored block per slot, null while the slot is air.
		final @Nullable MovingBlockRenderState[] blocks = new MovingBlockRenderState[4];
		final Matrix4f[] slots = {new Matrix4f(), new Matrix4f(), new Matrix4f(), new Matrix4f()};
	}
}
