/*
 * Registers the two fuel item-model codecs and forwards pipeline and shader-warmup registration to
 * the fuel render classes. Only the retained model id is passed to CursedItemVisuals.include.
 */
package com.cytavo.client.render;

import com.cytavo.client.CursedItemVisuals;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.serialization.MapCodec;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

public final class CytavoFuelRenderers {
	private CytavoFuelRenderers() {}

	public static void registerItemModel(BiConsumer<Identifier,MapCodec<? extends ItemModel.Unbaked>> registrar) {
		Identifier retained = Identifier.parse("cytavo:fuel_retained");
		registrar.accept(retained,CytavoFuelItemModel.RETAINED);
		registrar.accept(Identifier.parse("cytavo:fuel_native"),CytavoFuelItemModel.NATIVE);
		CursedItemVisuals.include(retained);
	}

	public static void forEachPipeline(Consumer<RenderPipeline> registrar) { CytavoFuelRenderTypes.forEach(registrar); }
	public static void registerWarmupVariants() { CytavoFuelRenderer.registerWarmupVariants(); }
}
