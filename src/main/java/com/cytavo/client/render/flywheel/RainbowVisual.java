/*
 * Draws the rainbow entity as nine instanced shells that share one unlit, additive material. The
 * models are built once into a static array; the constructor creates one instance per shell and
 * writes a first frame straight away. Each frame then rewrites every shell's pose from the
 * entity's position, yaw and pitch, and its tint from the entity's colour flags.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.RenderTextures;
import com.hbm.client.render.flywheel.HbmDynamicEntityVisual;
import com.cytavo.client.render.RainbowGeometry;
import com.cytavo.client.render.SourceFloatTintInstance;
import com.cytavo.entity.effect.RainbowEntity;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;

import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Flywheel visual for the rainbow effect: nine shell instances, each tinted per instance from the
 * entity's colour flags every frame.
 */
public final class RainbowVisual extends HbmDynamicEntityVisual<RainbowEntity> {

	/**
	 * Built when the class loads; index n is the mesh for shell n.
	 */
	private static final Model[] MODELS = models();

	private final SourceFloatTintInstance[] shells = new SourceFloatTintInstance[9];

	private final Vector3f position = new Vector3f();
	private final Matrix4f pose = new Matrix4f();

	public RainbowVisual(VisualizationContext context, RainbowEntity entity, float partialTick) {
		super(context, entity, partialTick);
		for (int shell = 0; shell < 9; shell++) {
			shells[shell] = instancerProvider().instancer(SourceFloatTintInstance.TYPE, MODELS[shell]).createInstance();
		}
		// Writing at once gives every instance a pose and colour before the first frame() call.
		writeFrame(partialTick);
	}

	/**
	 * One model per shell, sharing an unlit additive material; backface culling is off so the shells
	 * also show from inside. Colour is set per instance.
	 */
	private static Model[] models() {
		// The colour-only write mask leaves depth unwritten, and blending is additive and order
		// independent, so overlapping shells add light in any draw order.
		SimpleMaterial material = SimpleMaterial.builder()
				.texture(RenderTextures.WHITE)
				.mipmap(false)
				.cutout(CutoutShaders.OFF)
				.transparency(Transparency.ORDER_INDEPENDENT_ADDITIVE)
				.writeMask(WriteMask.COLOR)
				.useLight(false)
				.useOverlay(false)
				.cardinalLightingMode(CardinalLightingMode.OFF)
				.ambientOcclusion(false)
				.backfaceCulling(false)
				.build();
		Model[] models = new Model[9];
		for (int shell = 0; shell < 9; shell++) {
			models[shell] = new SingleMeshModel(RainbowGeometry.mesh(shell), material);
		}
		return models;
	}

	@Override
	public boolean isVisible(FrustumIntersection frustum) {
		// Sphere test around the entity's position with radius 4.01.
		return sphereVisible(frustum, 0.0F, 4.01F);
	}

	@Override
	protected void frame(DynamicVisual.Context context) {
		writeFrame(context.partialTick());
	}

	private void writeFrame(float partialTick) {
		// On tick 0 the position is read without partialTick interpolation; from then on it is
		// interpolated.
		if (entity.tickCount == 0) {
			getVisualPosition(position);
		} else {
			getVisualPosition(partialTick, position);
		}
		// Translate, then yaw about Y, then negated pitch about X, both converted from degrees to
		// radians.
		pose.translation(position).rotateY(entity.getYRot() * Mth.DEG_TO_RAD).rotateX(-entity.getXRot() * Mth.DEG_TO_RAD);
		int flags = entity.colorFlags();
		for (int shell = 0; shell < 9; shell++) {
			// Colour is chosen per shell from the flags; its channels become 0 to 1 floats and
			// alpha is fixed at 1.
			int color = RainbowGeometry.color(flags, shell);
			shells[shell].setTransform(pose)
					.color(ARGB.redFloat(color), ARGB.greenFloat(color), ARGB.blueFloat(color), 1.0F)
					.setChanged();
		}
	}

	@Override
	protected void _delete() {
		for (SourceFloatTintInstance shell : shells) {
			shell.delete();
		}
	}
}
