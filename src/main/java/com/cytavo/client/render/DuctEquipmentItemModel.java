/*
 * Unbaked item model for fluid duct gauges and valves, read from JSON through a single "base"
 * identifier. Baking maps that item model path to a registered block, picks a mesh kind from the
 * block's class and valve flag, and wraps a renderer that draws the pipe, body and optional moving
 * mesh groups. The same group list feeds both the immediate submit path and an instanced Flywheel
 * visual, so both paths draw the same parts with the same textures.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.flywheel.HbmItemVisual;
import com.hbm.client.render.flywheel.ItemMaterials;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.cytavo.blocks.network.DuctGaugeBlock;
import com.cytavo.blocks.network.DuctValveBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public record DuctEquipmentItemModel(Identifier base) implements ItemModel.Unbaked {
	public static final Identifier TYPE = Identifier.parse("cytavo:fluid_duct_equipment");
	/**
	 * Codec with one required field, "base", which maps directly to and from the record component.
	 */
	public static final MapCodec<DuctEquipmentItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("base").xmap(DuctEquipmentItemModel::new,DuctEquipmentItemModel::base);

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() { return MAP_CODEC; }

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		// Declares base as a model dependency so its properties are resolved before baking.
		resolver.markDependency(base);
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
		// The path must start with "item/", because the next line strips exactly those five
		// characters to reach the block id, for example "ns:item/x" becomes "ns:x" in the same
		// namespace.
		if (!base.getPath().startsWith("item/")) throw new IllegalArgumentException("Fluid equipment base is outside item models: " + base);
		Block block = BuiltInRegistries.BLOCK.getValueOrThrow(ResourceKey.create(Registries.BLOCK, base.withPath(path -> path.substring(5))));
		// Any block that is not a gauge is cast to DuctValveBlock, so another block type fails
		// with a ClassCastException. Its redstone flag picks between the two valve kinds.
		DuctEquipmentMeshes.Kind kind = block instanceof DuctGaugeBlock ? DuctEquipmentMeshes.Kind.GAUGE : ((DuctValveBlock)block).redstone() ? DuctEquipmentMeshes.Kind.REDSTONE_VALVE : DuctEquipmentMeshes.Kind.VALVE;
		return new DynamicSpecialWrapper<>(new Draw(DuctEquipmentMeshes.parts(kind)), (stack, display, owner) -> null, false, DynamicSpecialWrapper.properties(context, base),
			CytavoItemFrames.local(1.5, 0.175, new Matrix4f().scaling(0.5f)), transform);
	}

	/**
	 * Holds the mesh group indices to draw and their combined bounds, computed once per bake.
	 */
	private record Draw(DuctEquipmentMeshes.Parts parts, int[] groups, float[] bounds) implements SpecialModelRenderer<Void>, ItemVisuals.Factory<Void> {
		/**
		 * Kinds without a moving part report moving < 0, so only the pipe and body groups are
		 * drawn, and the bounds cover only those two groups.
		 */
		private Draw(DuctEquipmentMeshes.Parts parts) { this(parts, parts.moving() < 0 ? new int[] {parts.pipe(), parts.body()} : new int[] {parts.pipe(), parts.body(), parts.moving()}); }
		private Draw(DuctEquipmentMeshes.Parts parts, int[] groups) { this(parts, groups, parts.mesh().boundsOfParts(groups)); }
		@Nullable @Override public Void extractArgument(ItemStack stack) { return null; }
		/**
		 * One geometry submission per group. The pipe group uses the shared pipe texture and every
		 * other group uses the kind's texture.
		 */
		@Override public void submit(@Nullable Void argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outline) {
			for (int group : groups)
				collector.submitCustomGeometry(pose, RenderTypes.entityCutoutCull(group == parts.pipe() ? DuctEquipmentMeshes.PIPE_TEXTURE : parts.texture()),
					(matrix, vertices) -> parts.mesh().renderPart(matrix, vertices, light, -1, group));
		}
		/**
		 * Reads bounds as min x, y, z at indices 0–2 and max x, y, z at 3–5, so the three loops
		 * emit all eight box corners.
		 */
		@Override public void getExtents(Consumer<Vector3fc> output) {
			for (int x = 0; x < 2; x++) for (int y = 0; y < 2; y++) for (int z = 0; z < 2; z++)
				output.accept(new Vector3f(bounds[x * 3], bounds[y * 3 + 1], bounds[z * 3 + 2]));
		}
		@Override public ItemStackVisual createVisual(VisualizationContext context, @Nullable Void argument, ItemStack stack, ItemDisplayContext display, @Nullable ItemOwner owner) {
			return new Visual(context, parts, groups);
		}
	}

	/**
	 * Instanced counterpart of Draw. It builds one transformed instance per group with the same
	 * texture choice.
	 */
	private static final class Visual extends HbmItemVisual {
		private final TransformedInstance[] instances;
		private Visual(VisualizationContext context, DuctEquipmentMeshes.Parts parts, int[] groups) {
			super(context);
			instances = new TransformedInstance[groups.length];
			for (int i = 0; i < groups.length; i++) {
				int group = groups[i];
				Identifier texture = group == parts.pipe() ? DuctEquipmentMeshes.PIPE_TEXTURE : parts.texture();
				instances[i] = transformed(ItemMaterials.part(parts.mesh(), group, ItemMaterials.cutout(texture, true)));
			}
		}
		/**
		 * Every instance gets the same item pose, so the moving part stays in its rest position
		 * here.
		 */
		@Override protected void frame(org.joml.Matrix4fc pose, int light, int overlay, float partial) {
			for (TransformedInstance instance : instances) write(instance, pose, -1, light, overlay);
		}
	}
}
