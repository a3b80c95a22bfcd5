/*
 * Reads a single "base" identifier through MAP_CODEC, maps its path to a component kind and bakes
 * a model that draws that kind with DfcItemRenderer. Both resolveDependencies and bake call
 * kind(), so an unaccepted path fails in either step. For kinds whose baseline flag is set, bake
 * also bakes the plain model found at the path without "_base" and picks between the two models on
 * every update, depending on DfcRuntimeData.enabled().
 */
package com.cytavo.client.render;

import com.hbm.client.render.DynamicSpecialWrapper;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.item.CuboidItemModelWrapper;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4fc;

/**
 * A DFC component shown as an item, drawn by {@link DfcItemRenderer}. Kinds with a baseline model fall
 * back to it while the DFC runtime is disabled.
 */
public record DfcItemModel(Identifier base) implements ItemModel.Unbaked {
	public static final MapCodec<DfcItemModel> MAP_CODEC =
		Identifier.CODEC.fieldOf("base").xmap(DfcItemModel::new, DfcItemModel::base);

	/**
	 * Any path other than these eight throws IllegalArgumentException, so each identifier the
	 * codec reads must be one of them.
	 */
	private DfcModelParts.Kind kind() {
		return switch (base.getPath()) {
			case "item/dfc_emitter_base" -> DfcModelParts.Kind.EMITTER;
			case "item/dfc_receiver_base" -> DfcModelParts.Kind.RECEIVER;
			case "item/dfc_injector_base" -> DfcModelParts.Kind.INJECTOR;
			case "item/dfc_stabilizer_base" -> DfcModelParts.Kind.STABILIZER;
			case "item/dfc_reinforced_base" -> DfcModelParts.Kind.REINFORCED;
			case "item/dfc_exchanger_base" -> DfcModelParts.Kind.EXCHANGER;
			case "item/dfc_cemitter_base" -> DfcModelParts.Kind.CREATIVE;
			case "item/dfc_pulser_base" -> DfcModelParts.Kind.PULSER;
			default -> throw new IllegalArgumentException("Unknown DFC item source body: " + base);
		};
	}

	/** The base path without its "_base" suffix. */
	private Identifier baseline() {
		// Cuts the last five characters, for example "item/dfc_emitter_base" becomes
		// "item/dfc_emitter"; every path kind() accepts ends in "_base", so the cut is exact.
		return Identifier.fromNamespaceAndPath(base.getNamespace(), base.getPath().substring(0, base.getPath().length() - 5));
	}

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		resolver.markDependency(base);
		// The baseline is marked as a dependency under the same condition that makes bake use it.
		if (kind().baseline) resolver.markDependency(baseline());
	}

	@Override
	public ItemModel bake(ItemModel.BakingContext context, Matrix4fc modelTransform) {
		DfcItemRenderer renderer = new DfcItemRenderer(kind());
		ItemModel cursed = new DynamicSpecialWrapper(renderer, (stack, display, owner) -> null, false,
			DynamicSpecialWrapper.properties(context, base), modelTransform);
		// Kinds without a baseline use the renderer-backed model whatever the runtime flag says.
		if (!kind().baseline) return cursed;
		ItemModel old = new CuboidItemModelWrapper.Unbaked(baseline(), Optional.empty(), List.of())
			.bake(context, modelTransform);
		// Chosen per update, so toggling the runtime needs no rebake.
		return (output, stack, resolver, display, level, owner, seed) ->
			(DfcRuntimeData.enabled() ? cursed : old).update(output, stack, resolver, display, level, owner, seed);
	}

	@Override
	public MapCodec<? extends ItemModel.Unbaked> type() {
		return MAP_CODEC;
	}
}
