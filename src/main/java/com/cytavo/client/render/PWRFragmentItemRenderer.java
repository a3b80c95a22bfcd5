/*
 * Renders the fragment item from one flat-shaded mesh loaded at construction. submit draws it
 * directly, using a render type and vertex wrapper from the skin for the origin's block state.
 * createVisual builds a Flywheel visual with one instance per mesh group. Both paths key on the
 * ORIGIN data component and draw nothing without one.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.HbmItemVisual;
import com.hbm.client.render.flywheel.ItemMaterials;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.hbm.client.render.flywheel.PackedQuadMesh;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.machine.pwr.PWRDebrisOrigin;
import com.cytavo.items.CursedDataComponents;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.RetexturedMesh;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public final class PWRFragmentItemRenderer implements SpecialModelRenderer<PWRDebrisOrigin>, ItemVisuals.Factory<PWRDebrisOrigin> {
	/**
	 * Loaded once per renderer and shared by submit and every Visual this renderer creates.
	 */
	private final HFRWavefrontObject mesh;

	public PWRFragmentItemRenderer(Identifier source) {
		this.mesh = Meshes.flatShaded(Meshes.load(source));
	}

	@Override
	public @Nullable PWRDebrisOrigin extractArgument(ItemStack stack) {
		return stack.get(CursedDataComponents.ORIGIN.get());
	}

	@Override
	public void submit(@Nullable PWRDebrisOrigin origin, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outline) {
		if (origin == null) return;
		PWRWreckSkins.Skin skin = PWRWreckSkins.get(origin.state());
		// A null face and repeating false select the skin's texture and wrapper. The Visual passes
		// the same arguments, so both paths pick the same texture.
		collector.submitCustomGeometry(pose, RenderTypes.entityCutoutCull(skin.texture(null, false)),
			(matrix, buffer) -> mesh.render(matrix, skin.wrap(null, false, buffer), light, -1));
	}

	@Override
	public void getExtents(Consumer<Vector3fc> output) {
		// Bounds are read as min x, y, z at indices 0 to 2 and max at 3 to 5. Each bit of corner
		// picks min or max for one axis: corner 5 (binary 101) gives (max x, min y, max z).
		float[] bounds = mesh.getExtents();
		for (int corner = 0; corner < 8; corner++) {
			output.accept(new Vector3f(
				bounds[(corner & 1) == 0 ? 0 : 3],
				bounds[(corner & 2) == 0 ? 1 : 4],
				bounds[(corner & 4) == 0 ? 2 : 5]));
		}
	}

	@Override
	public ItemStackVisual createVisual(VisualizationContext context, @Nullable PWRDebrisOrigin origin,
		ItemStack stack, ItemDisplayContext display, @Nullable ItemOwner owner
	) {
		return new Visual(context, mesh, origin);
	}

	private static final class Visual extends HbmItemVisual {
		private final @Nullable PWRDebrisOrigin origin;
		private final TransformedInstance[] parts;

		Visual(VisualizationContext context, HFRWavefrontObject mesh, @Nullable PWRDebrisOrigin origin) {
			super(context);
			this.origin = origin;
			// A visual without an origin gets an empty parts array, so frame writes nothing.
			this.parts = new TransformedInstance[origin == null ? 0 : mesh.groups.length];
			if (origin == null) return;
			PWRWreckSkins.Skin skin = PWRWreckSkins.get(origin.state());
			TextureAtlasSprite sprite = skin.material(null).sprite();
			Material material = ItemMaterials.cutout(skin.texture(null, false), true);
			for (int i = 0; i < parts.length; i++) {
				// For an animated sprite, each group becomes a packed quad mesh retextured with
				// that sprite. Otherwise the group comes from ItemMaterials.part, sharing one
				// cutout material.
				this.parts[i] = transformed(sprite.isAnimated() ? new SingleMeshModel(
					new RetexturedMesh(PackedQuadMesh.of(mesh, i), sprite), material) : ItemMaterials.part(mesh, i, material));
			}
		}

		@Override
		public boolean update(ItemStack stack) {
			// Returns true only while the stack's ORIGIN equals the one this visual was built for,
			// which covers both being null.
			return Objects.equals(origin, stack.get(CursedDataComponents.ORIGIN.get()));
		}

		@Override
		protected void frame(Matrix4fc pose, int light, int overlay, float partial) {
			// Writes every part with the frame pose, a color of -1, and the given light and
			// overlay.
			for (TransformedInstance part : parts) write(part, pose, -1, light, overlay);
		}
	}
}
