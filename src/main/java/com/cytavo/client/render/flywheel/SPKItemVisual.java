/*
 * Draws the cable as an item: the cable mesh plus four horizontal beams, all children of one
 * embedding. Each frame the embedding takes the parent transform scaled by one half, and the
 * children are posed in its local space, the mesh at the identity and each beam 3/16 out from the
 * centre along its side. update() returns true for any stack, and hide() and delete() pass on to
 * every child, delete() freeing the embedding last.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.MeshItemRenderer;
import com.hbm.client.render.flywheel.MeshItemVisual;
import com.hbm.util.GameTime;
import com.cytavo.client.render.SPKBeamVisual;

import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualEmbedding;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * Item visual for the SPK cable: the cable mesh as a {@link MeshItemVisual} plus four horizontal
 * {@link SPKBeamVisual} beams, all sharing one embedding whose transform is set each frame.
 */
public final class SPKItemVisual implements ItemStackVisual {

	private final VisualEmbedding embedding;
	private final MeshItemVisual mesh;
	/**
	 * One beam per horizontal direction, filled in Direction.Plane.HORIZONTAL order.
	 */
	private final SPKBeamVisual[] beams = new SPKBeamVisual[4];

	private final Matrix4f pose = new Matrix4f();
	private final Matrix4f beam = new Matrix4f();
	/**
	 * Never modified, so the mesh sits at the embedding's origin.
	 */
	private final Matrix4f identity = new Matrix4f();
	private final Matrix3f normal = new Matrix3f();

	public SPKItemVisual(VisualizationContext context, MeshItemRenderer renderer) {
		embedding = context.createEmbedding(BlockPos.ZERO);
		mesh = new MeshItemVisual(embedding, renderer, 0);
		for (int i = 0; i < beams.length; i++) beams[i] = new SPKBeamVisual(embedding);
	}

	@Override
	public boolean update(ItemStack newStack) {
		return true; // geometry is static; the embedding owns every transform
	}

	@Override
	public void beginFrame(Matrix4fc parent, int light, int overlay, float partialTick) {
		pose.set(parent).scale(0.5F);
		// pose.normal(normal) writes the normal matrix of the scaled pose into normal and returns
		// it.
		embedding.transforms(pose, pose.normal(normal));

		mesh.beginFrame(identity, light, overlay, partialTick);

		int used = 0;
		// The horizontal plane yields exactly four directions, so used runs 0 to 3 and matches the
		// array.
		for (Direction side : Direction.Plane.HORIZONTAL) {
			Vec3 outward = Vec3.atLowerCornerOf(side.getUnitVec3i());
			// Like the block visual, each beam starts 3/16 out from the centre; here it is a fixed
			// 5/16 long with the fourth argument set to 1.
			beam.identity()
					.translate((float) (outward.x * 3.0 / 16), 0, (float) (outward.z * 3.0 / 16));
			beams[used++].update(
					beam, side, 5.0 / 16,
					1, (int) (GameTime.ticks() % 1000), false
			);
		}
	}

	@Override
	public void hide() {
		mesh.hide();
		for (SPKBeamVisual beam : beams) beam.hide();
	}

	@Override
	public void delete() {
		mesh.delete();
		for (SPKBeamVisual beam : beams) beam.delete();
		// The embedding is deleted only after the children built on it.
		embedding.delete();
	}
}
