/*
 * Renders a debris entity through Flywheel as one transformed instance per mesh part, and re-poses
 * every part each frame. writeFrame is the single path for this work; the constructor, frame and
 * setSectionCollector all call it. It rebuilds the instances when the entity's kind or original
 * block state changes. It draws nothing while an animated repeating sprite is still unpacked. Each
 * pass merges the per-part drawn bounds, which isVisible uses, and the per-part light bounds,
 * which feed the tracked light sections. Fire comes from a separate component that frame drives
 * after the parts are written.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.flywheel.HbmDynamicEntityVisual;
import com.hbm.client.render.flywheel.LightBounds;
import com.cytavo.blockentity.machine.pwr.PWRDebrisKind;
import com.cytavo.client.render.PWRDebrisMeshes;
import com.cytavo.client.render.PWRDebrisRenderer;
import com.cytavo.client.render.PWRSpriteRepeats;
import com.cytavo.client.render.PWRWreckSkins;
import com.cytavo.entity.effect.PWRDebrisEntity;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.SectionTrackedVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.visual.component.FireComponent;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/** Flywheel visual for PWR debris entities. */
public final class PWRDebrisVisual extends HbmDynamicEntityVisual<PWRDebrisEntity> implements ShaderLightVisual {
	private final FireComponent fire;
	/**
	 * Parallel arrays: models[i] is the model behind parts[i]. An empty array means nothing is
	 * shown and forces a rebuild on the next writeFrame.
	 */
	private TransformedInstance[] parts = new TransformedInstance[0];
	private Model[] models = new Model[0];
	/**
	 * The kind and state the current instances were built for, compared with != against the
	 * entity's values to decide a rebuild.
	 */
	private @Nullable PWRDebrisKind kind;
	private @Nullable BlockState original;
	/**
	 * Scratch objects reused every frame instead of allocated per call.
	 */
	private final Vector3f position = new Vector3f();
	private final Matrix4f pose = new Matrix4f();
	/**
	 * Collector from setSectionCollector, plus the light bounds last sent to it so
	 * LightBounds.sections can compare old and new.
	 */
	private SectionTrackedVisual.@Nullable SectionCollector lightSections;
	private @Nullable AABB lastLightBounds;

	public PWRDebrisVisual(VisualizationContext context, PWRDebrisEntity entity, float partial) {
		super(context, entity, partial);
		fire = new FireComponent(context, entity);
		// Writing here gives the visual its instances and pose before the first frame.
		writeFrame(partial);
	}

	/**
	 * Leaving both arrays empty makes the parts.length == 0 test in writeFrame trigger a rebuild
	 * later.
	 */
	private void clear() {
		for (var part : parts)
			part.delete();
		parts = new TransformedInstance[0];
		models = new Model[0];
	}

	private void writeFrame(float partial) {
		PWRDebrisKind current = entity.kind();
		BlockState state = entity.original();
		PWRDebrisMeshes.Loaded loaded = PWRDebrisMeshes.get(current);
		PWRWreckSkins.Skin skin = PWRWreckSkins.get(state);
		// Wait until animated repeating sprites are packed before showing anything.
		for (PWRDebrisMeshes.Part part : loaded.parts()) {
			TextureAtlasSprite sprite = skin.material(part.face()).sprite();
			// Only repeating meshes with animated sprites wait. request is called again every
			// frame for each such part until ready() holds, and clearing hides any earlier
			// instances meanwhile.
			if (loaded.repeating() && sprite.isAnimated() && !PWRSpriteRepeats.request(sprite).ready()) {
				clear();
				return;
			}
		}
		// The length test also covers the first call and the frames after a wait cleared
		// everything.
		if (kind != current || original != state || parts.length == 0) {
			clear();
			parts = new TransformedInstance[loaded.parts().size()];
			models = new Model[parts.length];
			for (int i = 0; i < parts.length; i++) {
				PWRDebrisMeshes.Part part = loaded.parts().get(i);
				// Each part's model is chosen by debris kind, part id and the sprite its face
				// takes from the skin.
				models[i] = PWRDebrisMeshes.model(current, part.id(), skin.material(part.face()).sprite()).model();
				parts[i] = instancerProvider().instancer(InstanceTypes.TRANSFORMED, models[i]).createInstance();
			}
			kind = current;
			original = state;
		}
		getVisualPosition(partial, position);
		// Multiply block placement by the continuous tumble.
		pose.translation(position).mul(PWRDebrisRenderer.pose(entity.getId(), entity.lastRot, entity.rot, partial));
		// Drawn bounds are rebuilt from scratch, then grown by each part in the loop below.
		resetDrawn();
		int light = computePackedLight(partial);
		// This stays null when the mesh has no parts, and then the light sections are left
		// untouched.
		AABB bounds = null;
		Vec3i origin = renderOrigin();
		BlockPos lightOrigin = new BlockPos(origin.getX(), origin.getY(), origin.getZ());
		for (int i = 0; i < parts.length; i++) {
			includeDrawn(pose, models[i]);
			parts[i].setVisible(true);
			parts[i].setTransform(pose).light(light).setChanged();
			var partBounds = LightBounds.lightBounds(models[i], pose, lightOrigin);
			// minmax unions the boxes, so the result spans every part.
			bounds = bounds == null ? partBounds : bounds.minmax(partBounds);
		}
		if (bounds != null) lastLightBounds = LightBounds.sections(lightSections, bounds, lastLightBounds);
	}
	@Override public void setSectionCollector(SectionTrackedVisual.SectionCollector collector) {
		lightSections = collector;
		// Dropping the old bounds makes the new collector receive the full set of sections instead
		// of a difference.
		lastLightBounds = null;
		writeFrame(0);
	}
	/**
	 * The visual counts as visible if either the base test or any drawn part box passes.
	 */
	@Override public boolean isVisible(FrustumIntersection frustum) { return super.isVisible(frustum) || drawnVisible(frustum); }

	@Override protected void frame(DynamicVisual.Context context) { writeFrame(context.partialTick()); fire.beginFrame(context); }
	@Override protected void _delete() { clear(); fire.delete(); }
}
