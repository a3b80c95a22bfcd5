/*
 * Item model type for the SPK cable. It decodes a base model id and bakes the cable OBJ mesh with
 * its texture. It then wraps that mesh in an SPKItemRenderer that adds beam stubs, using the
 * SPKItemFrames transforms. The inner wrapper is baked only to extract its MeshItemRenderer.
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

import org.joml.Matrix4fc;
import org.joml.Vector3f;

public record SPKItemModel(Identifier base) implements ItemModel.Unbaked {
	public static final MapCodec<SPKItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("base").xmap(SPKItemModel::new,SPKItemModel::base);

	@Override public void resolveDependencies(ResolvableModel.Resolver resolver) { resolver.markDependency(base); }

	@Override
	public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
		// Builds one draw list with the Core group and the four side groups, each with a zero
		// offset vector.
		List<MeshItemRenderer.Draw> draws = List.of("Core","posX","posZ","negX","negZ").stream()
				.map(group -> new MeshItemRenderer.Draw(group,new Vector3f())).toList();
		MeshItemRenderer.Unbaked unbaked = new MeshItemRenderer.Unbaked(base,SPKCableRenderer.MESH,true,false,true,
				Optional.empty(),List.of(draws),List.of(SPKCableRenderer.TEXTURE),
				Optional.empty(),Optional.empty(),Optional.empty());
		// Both casts depend on MeshItemRenderer.Unbaked baking to a DynamicSpecialWrapper that
		// holds a MeshItemRenderer; any other result throws ClassCastException.
		MeshItemRenderer mesh = (MeshItemRenderer)((DynamicSpecialWrapper)unbaked.bake(context,transform)).renderer();
		return new DynamicSpecialWrapper(new SPKItemRenderer(mesh),
				(stack,display,owner) -> null,
				true,
				DynamicSpecialWrapper.properties(context,base),
				SPKItemFrames.local(),
				transform
		);
	}
	@Override public MapCodec<? extends ItemModel.Unbaked> type() { return MAP_CODEC; }
}
