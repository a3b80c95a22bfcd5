/*
 * Renders the torex entity with instanced sprites filled from the per-frame snapshot that
 * CytavoTorexFrame.extract returns. Each snapshot entry drives one additive and one smoke
 * billboard at the same point and size. Up to three flare billboards take the flare arrays. A
 * single transformed flash mesh is posed and shown only when the snapshot asks for it. All
 * positions are made relative to the render origin before they are written, and entries beyond the
 * current count are hidden rather than freed.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.flywheel.HbmDynamicEntityVisual;
import com.cytavo.client.render.CytavoTorexFrame;
import com.cytavo.client.render.CytavoTorexModels;
import com.cytavo.entity.effect.CytavoTorexEntity;

import dev.engine_room.flywheel.api.instance.Instancer;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.BillboardInstance;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.util.OverlayTexture;

import java.util.ArrayList;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.Vec3i;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

/**
 * Draws whatever CytavoTorexFrame extracts each frame. The additive and smoke pools only grow, and
 * they are released only in _delete().
 */
public final class CytavoTorexVisual extends HbmDynamicEntityVisual<CytavoTorexEntity> {
	/**
	 * Kept index-aligned with smoke: entry i of each list is created in the same step and placed
	 * at the same point every frame.
	 */
	private final ArrayList<BillboardInstance> additive = new ArrayList<>();
	private final ArrayList<BillboardInstance> smoke = new ArrayList<>();
	/**
	 * Created hidden in the constructor; frame shows only as many of these as the snapshot's
	 * flareX array has entries.
	 */
	private final BillboardInstance[] flare = new BillboardInstance[3];
	private final TransformedInstance flash;
	/**
	 * Null until the first frame that has at least one sprite entry, and created together with
	 * smokeInstancer.
	 */
	private Instancer<BillboardInstance> additiveInstancer;
	private Instancer<BillboardInstance> smokeInstancer;
	/**
	 * Scratch matrix reused every frame to build the flash transform.
	 */
	private final Matrix4f pose = new Matrix4f();

	public CytavoTorexVisual(VisualizationContext context, CytavoTorexEntity entity, float partial) {
		super(context, entity, partial);
		var flares = context.instancerProvider().instancer(InstanceTypes.BILLBOARD, CytavoTorexModels.flare());
		for (int i = 0; i < flare.length; i++) {
			flare[i] = flares.createInstance();
			flare[i].uvRegion(0F,0F,1F,1F).overlay(OverlayTexture.NO_OVERLAY);
			// Starts hidden so nothing draws before a frame has given it a position.
			flare[i].setVisible(false);
		}
		flash = context.instancerProvider().instancer(InstanceTypes.TRANSFORMED,
				CytavoTorexModels.flash()).createInstance();
		flash.overlay(OverlayTexture.NO_OVERLAY);
		// Full block and sky light, so the flash ignores world lighting.
		flash.light(LightTexture.FULL_BRIGHT);
		flash.setVisible(false);
	}

	/**
	 * Always true, so frustum culling never skips this visual's frame.
	 */
	@Override public boolean isVisible(FrustumIntersection frustum) { return true; }

	@Override protected void frame(DynamicVisual.Context context) {
		var frame = CytavoTorexFrame.extract(entity,context.partialTick());
		Vec3i origin = renderOrigin();
		// Entity position relative to the render origin; snapshot offsets are added to these
		// values.
		float x = (float)(entity.getX() - origin.getX());
		float y = (float)(entity.getY() - origin.getY());
		float z = (float)(entity.getZ() - origin.getZ());
		// Both instancers are requested at once, so smokeInstancer is non-null whenever
		// additiveInstancer is, and the growth loop below never runs while they are null.
		if (frame.x().length > 0 && additiveInstancer == null) {
			additiveInstancer = instancerProvider().instancer(InstanceTypes.BILLBOARD, CytavoTorexModels.additive());
			smokeInstancer = instancerProvider().instancer(InstanceTypes.BILLBOARD, CytavoTorexModels.smoke());
		}
		// Grows both pools in step to cover this frame's count; a pool of 4 and a frame of 6
		// creates two new pairs.
		while (additive.size() < frame.x().length) {
			var a = additiveInstancer.createInstance();
			var s = smokeInstancer.createInstance();
			a.uvRegion(0F,0F,1F,1F).overlay(OverlayTexture.NO_OVERLAY);
			s.uvRegion(0F,0F,1F,1F).overlay(OverlayTexture.NO_OVERLAY);
			additive.add(a);
			smoke.add(s);
		}
		for (int i = 0; i < frame.x().length; i++) {
			updateSprite(additive.get(i),x+frame.x()[i],y+frame.y()[i],z+frame.z()[i],
					frame.size()[i],frame.additive()[i],frame.additiveLight()[i]);
			updateSprite(smoke.get(i),x+frame.x()[i],y+frame.y()[i],z+frame.z()[i],
					frame.size()[i],frame.smoke()[i],frame.smokeLight()[i]);
		}
		// Surplus entries stay allocated but hidden; a pool of 6 and a frame of 4 hides indices 4
		// and 5.
		for (int i = frame.x().length; i < additive.size(); i++) {
			additive.get(i).setVisible(false);
			smoke.get(i).setVisible(false);
		}
		// Flare i is drawn only when the snapshot supplies it, and all drawn flares share one
		// size, color and light.
		for (int i = 0; i < flare.length; i++) {
			if (i < frame.flareX().length)
				updateSprite(flare[i],x+frame.flareX()[i],y+frame.flareY()[i],z+frame.flareZ()[i],
						frame.flareSize(),frame.flareColor(), frame.flareLight());
			else
				flare[i].setVisible(false);
		}
		if (frame.flash()) {
			// Moves to the entity position raised by flashY, then scales uniformly by flashSize.
			pose.translation(x, y + frame.flashY(), z).scale(frame.flashSize());
			flash.setTransform(pose);
			flash.colorArgb(frame.flashColor());
			flash.setVisible(true);
			flash.setChanged();
		} else flash.setVisible(false);
	}

	private static void updateSprite(BillboardInstance instance,float x,float y,float z,float size,int color,int light) {
		// The billboard size is twice the given value, so 1.5 becomes 3.
		instance.position(x,y,z).size(size * 2F);
		instance.colorArgb(color);
		instance.light(light);
		instance.setVisible(true);
		instance.setChanged();
	}
	/**
	 * Deletes every instance, then empties the pools so they hold no freed instances.
	 */
	@Override protected void _delete() {
		for (var instance : additive) instance.delete();
		for (var instance : smoke) instance.delete();
		for (var instance : flare) instance.delete();
		flash.delete();
		additive.clear();
		smoke.clear();
	}
}
