/*
 * Item model that draws an OBJ mesh with a fixed texture by handing off to ContextMeshItemModel at
 * bake time. Only base is marked as a dependency, and the mesh and texture identifiers are passed
 * along as they are.
 */
package com.cytavo.client.render;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public record HPBoilerItemModel(Identifier base) implements ItemModel.Unbaked {
	public static final MapCodec<HPBoilerItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("base").xmap(
		HPBoilerItemModel::new,HPBoilerItemModel::base);
	public static final Identifier MESH = Identifier.parse("cytavo:models/machine/hp_boiler/boiler.obj");
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/fluids/ntmf/ngf_hpboiler/boiler.png");

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		resolver.markDependency(base);
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context,Matrix4fc transformation) {
		var frames = new EnumMap<ItemDisplayContext,Matrix4fc>(ItemDisplayContext.class);
		// The per-display frames from CytavoItemFrames, with a half-size scale, are copied into an
		// EnumMap keyed by display context.
		frames.putAll(CytavoItemFrames.local(6.8D,-0.12D,new Matrix4f().scaling(0.5F)));
		// Builds the delegate model and bakes it at once, and the result is what this model
		// returns.
		return new ContextMeshItemModel(base,MESH,TEXTURE,frames,List.of()).bake(context,transformation);
	}

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() {
		return MAP_CODEC;
	}
}
