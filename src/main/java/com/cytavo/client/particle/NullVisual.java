/*
 * Instantiates each of the seven `NullPose.PARTS` twice from one model layer, once per material.
 * `writeFrame` is the single writer. It reads `actor.frame` and shows or hides all fourteen
 * instances together. It places each part at the frame position minus the render origin, times
 * that part's matrix. It then unions the body parts' light bounds and passes them to
 * `LightBounds.sections`. The constructor, `beginFrame` and `setSectionCollector` all call it, and
 * `update` does nothing.
 */
package com.cytavo.client.particle;

import com.hbm.client.render.flywheel.LightBounds;
import com.cytavo.client.model.NullModel;
import com.cytavo.client.render.NullActor;
import com.cytavo.client.render.NullFrame;
import com.cytavo.client.render.NullPose;
import com.cytavo.client.render.NullRenderTypes;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visual.SectionTrackedVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.part.ModelTree;
import dev.engine_room.flywheel.lib.model.part.ModelTrees;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * One Null as two rigs: a fullbright eyes rig and a translucent, lit body rig.
 * The pose is re-written every frame, and while visible the light sections follow the body's bounds.
 */
public final class NullVisual implements EffectVisual<NullActor>, SimpleDynamicVisual, ShaderLightVisual {

	/**
	 * Unlit and without cardinal shading, so the eyes show only their texture and the tint set in
	 * `writeFrame`.
	 */
	private static final Material EYES = SimpleMaterial.builder()
		.texture(NullRenderTypes.EYE_TEXTURE)
		.mipmap(false)
		.backfaceCulling(false)
		.useLight(false)
		.useOverlay(false)
		.ambientOcclusion(false)
		.cardinalLightingMode(CardinalLightingMode.OFF)
		.cutout(CutoutShaders.ONE_TENTH)
		.build();

	/**
	 * Shares the eyes' cutout but adds smooth lighting, entity-style directional shading and
	 * translucency, so the frame's alpha fades the body.
	 */
	private static final Material BODY = SimpleMaterial.builder()
		.texture(NullRenderTypes.BODY_TEXTURE)
		.mipmap(false)
		.backfaceCulling(false)
		.useLight(true)
		.useOverlay(false)
		.ambientOcclusion(false)
		.cardinalLightingMode(CardinalLightingMode.ENTITY)
		.light(LightShaders.SMOOTH)
		.transparency(Transparency.TRANSLUCENT)
		.cutout(CutoutShaders.ONE_TENTH)
		.build();

	private final NullActor actor;
	private final Vec3i origin;

	/**
	 * Both arrays are indexed like `NullPose.PARTS`, and `frame.parts()` is read with the same
	 * index.
	 */
	private final TransformedInstance[] eyes = new TransformedInstance[7];
	private final TransformedInstance[] body = new TransformedInstance[7];
	private final Matrix4f pose = new Matrix4f();

	/** Per-part body models, used to compute the light bounds. */
	private final Model[] litModels = new Model[7];
	private SectionTrackedVisual.SectionCollector sections;
	/** Light bounds from the previous update. */
	private AABB previousBounds;

	/**
	 * Empty body. Calling it still triggers this class's static initialization, which builds the
	 * two materials.
	 */
	public static void initModels() {}

	public NullVisual(VisualizationContext context, NullActor actor) {
		this.actor = actor;
		// Subtracted from the frame position below, so instance transforms are relative to this
		// context's origin.
		this.origin = context.renderOrigin();

		ModelTree eyeModels = ModelTrees.of(NullModel.LAYER, EYES);
		ModelTree bodyModels = ModelTrees.of(NullModel.LAYER, BODY);
		// `childOrThrow` throws if the layer lacks a part named in `PARTS`, so construction fails
		// rather than leaving a null slot.
		for (int i = 0; i < 7; i++) {
			eyes[i] = context.instancerProvider().instancer(InstanceTypes.TRANSFORMED,
				eyeModels.childOrThrow(NullPose.PARTS[i]).model()).createInstance();
			litModels[i] = bodyModels.childOrThrow(NullPose.PARTS[i]).model();
			body[i] = context.instancerProvider().instancer(InstanceTypes.TRANSFORMED,
				litModels[i]).createInstance();
		}
		writeFrame();
	}

	private void writeFrame() {
		NullFrame frame = actor.frame;
		// A missing frame counts as invisible, so all parts are hidden and light bounds are left
		// untouched.
		boolean visible = frame != null && frame.visible();
		for (int i = 0; i < 7; i++) {
			eyes[i].setVisible(visible);
			body[i].setVisible(visible);
			// Hidden instances keep their last transform; nothing is written for them.
			if (!visible) continue;
			// `translation` resets the shared matrix before the part matrix is multiplied on, so
			// no previous part's transform leaks in.
			pose.translation(
					(float)(frame.position().x - origin.getX()),
					(float)(frame.position().y - origin.getY()),
					(float)(frame.position().z - origin.getZ()))
				.mul(frame.parts()[i]);
			// Red stays at 1 while green and blue follow brightness: 0 gives pure red eyes, and 1
			// gives the untinted texture.
			eyes[i].setTransform(pose).color(1f, frame.brightness(), frame.brightness(), 1f).light(0).setChanged();
			body[i].setTransform(pose).color(1f, 1f, 1f, frame.alpha()).light(0).setChanged();
		}
		if (visible) {
			// The bounds are computed relative to the containing block. A position of (10.7, 64.2,
			// -3.5) gives anchor (10, 64, -4) and translation (0.7, 0.2, 0.5).
			BlockPos anchor = BlockPos.containing(frame.position());
			AABB bounds = null;
			for (int i = 0; i < 7; i++) {
				pose.translation(
						(float)(frame.position().x - anchor.getX()),
						(float)(frame.position().y - anchor.getY()),
						(float)(frame.position().z - anchor.getZ()))
					.mul(frame.parts()[i]);
				AABB part = LightBounds.lightBounds(litModels[i], pose, anchor);
				// The first part seeds the box, and each later part widens it to the union.
				bounds = bounds == null ? part : bounds.minmax(part);
			}
			// Kept so the next frame's call receives this frame's bounds as the previous ones.
			previousBounds = LightBounds.sections(sections, bounds, previousBounds);
		}
	}

	@Override public void beginFrame(DynamicVisual.Context context) { writeFrame(); }
	@Override public void update(float partialTick) {}

	/**
	 * Rewrites right away so the new collector receives light sections without waiting for the
	 * next frame.
	 */
	@Override public void setSectionCollector(SectionTrackedVisual.SectionCollector collector) {
		this.sections = collector;
		writeFrame();
	}

	@Override public void delete() {
		for (int i = 0; i < 7; i++) {
			eyes[i].delete();
			body[i].delete();
		}
	}
}
