/*
 * Item model for the three AMS blocks, read from JSON by its single base field. Baking picks a
 * Kind from the base path, points at the matching mesh and texture, bakes a MeshItemRenderer
 * through its own Unbaked definition and then rewraps that renderer in a DynamicSpecialWrapper
 * whose local frame carries the Kind's size and offset at half scale.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.MeshItemRenderer;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public record AMSItemModel(Identifier base) implements ItemModel.Unbaked {
	private enum Kind {
		// mesh name, display size and vertical offset of each AMS item
		BASE("ams_base", 5.7, -0.03),
		EMITTER("ams_emitter", 9.7, -0.2),
		STABILIZER("ams_limiter", 10, -0.15);

		final String name;
		final double size;
		final double offset;

		Kind(String name, double size, double offset) {
			this.name = name;
			this.size = size;
			this.offset = offset;
		}
	}

	/**
	 * Reads and writes the record as one Identifier under the key base.
	 */
	public static final MapCodec<AMSItemModel> MAP_CODEC = Identifier.CODEC
			.fieldOf("base")
			.xmap(AMSItemModel::new, AMSItemModel::base);

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		// Marks base as a dependency so that it resolves along with this model.
		resolver.markDependency(base);
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
		// Only the three cytavo paths below are accepted; anything else fails when baked.
		if (!base.getNamespace().equals("cytavo"))
			throw new IllegalArgumentException("Unexpected AMS item model " + base);
		Kind kind = switch (base.getPath()) {
			case "item/ams_base" -> Kind.BASE;
			case "item/ams_emitter" -> Kind.EMITTER;
			case "item/ams_limiter" -> Kind.STABILIZER;
			default -> throw new IllegalArgumentException("Unexpected AMS item model " + base);
		};
		// kind.name is the field, not the enum constant's name: STABILIZER gives
		// cytavo:models/ams/ams_limiter.obj.
		var mesh = Identifier.parse("cytavo:models/ams/" + kind.name + ".obj");
		var texture = Identifier.parse("cytavo:textures/_integrated/machines/ams/" + kind.name + ".png");
		var meshDefinition = new MeshItemRenderer.Unbaked(
				base, mesh, true, false, true,
				Optional.empty(), List.of(), List.of(texture), Optional.empty(), Optional.empty(), Optional.empty()
		);
		// Relies on the mesh definition baking to a DynamicSpecialWrapper that holds a
		// MeshItemRenderer; any other result fails with a ClassCastException.
		var baked = (MeshItemRenderer) ((DynamicSpecialWrapper) meshDefinition.bake(context, transform)).renderer();
		return new DynamicSpecialWrapper(
				baked, (stack, display, owner) -> null, false,
				DynamicSpecialWrapper.properties(context, base),
				CytavoItemFrames.local(kind.size, kind.offset, new Matrix4f().scaling(0.5f)),
				transform
		);
	}

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() {
		return MAP_CODEC;
	}
}
