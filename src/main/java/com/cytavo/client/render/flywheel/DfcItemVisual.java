/*
 * Draws a DfcItemRenderer's parts as item instances. Materials and part instances are built once
 * in the constructor, and each frame rewrites every part's transform, colour and light from the
 * renderer's part list.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.flywheel.HbmItemVisual;
import com.hbm.client.render.flywheel.ItemMaterials;
import com.cytavo.client.render.DfcItemRenderer;

import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class DfcItemVisual extends HbmItemVisual {
	private final DfcItemRenderer renderer;
	/**
	 * Kept in the same order as renderer.parts, since frame pairs the two lists by index.
	 */
	private final List<TransformedInstance> parts = new ArrayList<>();
	private final Matrix4f world = new Matrix4f();

	public DfcItemVisual(VisualizationContext context,DfcItemRenderer renderer) {
		super(context);
		this.renderer = renderer;
		for (DfcItemRenderer.Part part : renderer.parts) {
			// Glass parts use a translucent material and all others use cutout, both from the
			// renderer's texture file.
			Material material = part.glass() ? ItemMaterials.translucent(renderer.kind.textureFile()) : ItemMaterials.cutout(renderer.kind.textureFile(),false);
			parts.add(transformed(ItemMaterials.part(renderer.mesh,part.index(),material)));
		}
	}

	@Override
	public boolean update(ItemStack stack) {
		// Returns true for every stack without looking at it.
		return true;
	}

	@Override
	protected void frame(Matrix4fc pose,int light,int overlay,float partial) {
		for (int i = 0; i < parts.size(); i++) {
			DfcItemRenderer.Part part = renderer.parts.get(i);
			// The part's own pose is applied after the item pose. The world matrix is reset with
			// set() each time, so parts don't add onto one another.
			write(parts.get(i),world.set(pose).mul(part.pose()),part.color(),light);
		}
	}
}
