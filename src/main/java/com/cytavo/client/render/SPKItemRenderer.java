/*
 * Renders the SPK cable item as the cable mesh at half scale plus a short additive beam stub out
 * of each horizontal side. The stubs reuse one SPKBeamPath with a single straight segment.
 * getExtents reports the corners of the item's box, and createVisual passes the same mesh to
 * SPKItemVisual for retained rendering.
 */
package com.cytavo.client.render;

import com.hbm.client.render.BeamRenderTypes;
import com.hbm.client.render.MeshItemRenderer;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.hbm.util.GameTime;
import com.cytavo.client.render.flywheel.SPKItemVisual;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

final class SPKItemRenderer implements SpecialModelRenderer<Void>, ItemVisuals.Factory<Void> {
	private final MeshItemRenderer mesh;
	/**
	 * Shared by all four stubs. They call it with the same arguments, so within one submit only
	 * the first call can rebuild, and only when the seed has changed.
	 */
	private final SPKBeamPath path = new SPKBeamPath();

	SPKItemRenderer(MeshItemRenderer mesh) {
		this.mesh = mesh;
	}

	@Override public @Nullable Void extractArgument(ItemStack stack) {return null;}

	@Override public void submit(@Nullable Void argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outlineColor) {
		pose.pushPose();
		pose.scale(0.5F, 0.5F, 0.5F);
		mesh.submit(null, pose, collector, light, overlay, foil, outlineColor);
		// Uses the same tick-based seed formula as SPKCableRenderer.
		int seed = (int)(GameTime.ticks() % 1_000L);
		// one short straight beam out of each horizontal side
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			Vec3 look = Vec3.atLowerCornerOf(direction.getUnitVec3i());
			pose.pushPose();
			// Each stub starts 3/16 out along its side. The yaw turns toward that side, and the
			// fixed -90 pitch lays the path's +Y horizontal, since these directions have no
			// vertical step.
			pose.translate(look.x * 3 / 16.0,0,look.z * 3 / 16.0);
			pose.rotate(Axis.YP.rotationDegrees(180));
			pose.rotate(Axis.YP.rotationDegrees((float)Math.toDegrees(Math.atan2(look.x,look.z))));
			pose.rotate(Axis.XP.rotationDegrees(-90));
			collector.submitCustomGeometry(pose, BeamRenderTypes.ADDITIVE, (last, consumer) -> {
				// With improved false, both end points are moved exactly 0.0625 at random angles
				// and none is dropped, giving one 0.3125-long segment.
				path.update(0.3125,1,seed,false);
				path.write(last,consumer);
			});
			pose.popPose();
		}
		pose.popPose();
	}

	/**
	 * Emits the 8 corners of the box at ±0.3020625 in x and z and ±0.078125 in y.
	 */
	public void getExtents(Consumer<Vector3fc> output) {
		float spread = 0.3020625F;
		float height = 0.078125F;
		for (int x = -1; x <= 1; x += 2)
			for (int y = -1; y <= 1; y += 2)
				for (int z = -1; z <= 1; z += 2)
					output.accept(new Vector3f(x * spread,y * height,z * spread));
	}

	@Override public ItemStackVisual createVisual(VisualizationContext context,@Nullable Void argument, ItemStack stack, ItemDisplayContext display, @Nullable ItemOwner owner) {
		return new SPKItemVisual(context,mesh);
	}
}
