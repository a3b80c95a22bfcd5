/*
 * Intercepts the processor list HBM's component pieces fetch for a template in placeTemplate. For
 * PowerRoomPiece instances it returns a new list with the bunker processor added after the stock
 * entries.
 */
package com.cytavo.mixin.hbm;

import com.hbm.world.gen.component.NtmComponentPiece;
import com.hbm.world.gen.component.PowerRoomPiece;
import com.cytavo.world.gen.PWRBunkerProcessor;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Appends {@link PWRBunkerProcessor} to the processor list of power room pieces;
 * every other piece keeps the list it was handed.
 */
@Mixin(NtmComponentPiece.class)
public abstract class MixinNtmComponentPiece {

	/**
	 * Receives the value DungeonProcessorLists.forTemplate returns at its call in placeTemplate,
	 * before placeTemplate uses it.
	 */
	@ModifyExpressionValue(method = "placeTemplate",at = @At(
			value = "INVOKE",
			target = "Lcom/hbm/world/gen/nbt/DungeonProcessorLists;" +
					"forTemplate(Lnet/minecraft/world/level/LevelReader;Lnet/minecraft/resources/Identifier;)" +
					"Ljava/util/List;"))
	private List<StructureProcessor> cytavo$pwrPalette(List<StructureProcessor> stock) {
		// The Object cast lets instanceof test this at runtime against the PowerRoomPiece
		// subclass.
		if (!(((Object)this) instanceof PowerRoomPiece))
			return stock;
		// The capacity of size plus one fits the stock entries and the added processor.
		ArrayList<StructureProcessor> extended = new ArrayList<>(stock.size() + 1);
		extended.addAll(stock);
		extended.add(PWRBunkerProcessor.INSTANCE);
		// List.copyOf returns an unmodifiable list and throws on null elements. For example, a
		// stock list of 3 processors becomes 4, with PWRBunkerProcessor last.
		return List.copyOf(extended);
	}
}
