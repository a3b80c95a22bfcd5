/*
 * Rewrites the processor list that postProcess gets from DungeonProcessorLists.forTemplate. Only
 * the hbm:spaceship template gains PWRSpaceshipProcessor, and every other template keeps its list
 * as returned.
 */
package com.cytavo.mixin.hbm;

import com.hbm.world.structure.TemplateStructurePiece;
import com.cytavo.world.gen.PWRSpaceshipProcessor;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(TemplateStructurePiece.class)
public abstract class MixinTemplateStructurePiece {
	@Shadow @Final private Identifier templateId;
	// cursed: append the PWR processor to the spaceship template's processors
	@ModifyExpressionValue(method = "postProcess", at = @At(value = "INVOKE", target = "Lcom/hbm/world/gen/nbt/DungeonProcessorLists;forTemplate(Lnet/minecraft/world/level/LevelReader;Lnet/minecraft/resources/Identifier;)Ljava/util/List;"))
	private List<StructureProcessor> cytavo$spaceshipPalette(List<StructureProcessor> processors) {
		if (!templateId.equals(Identifier.fromNamespaceAndPath("hbm","spaceship")))
			return processors;
		// The list from forTemplate is never modified; a new list sized for exactly one extra
		// entry is built instead.
		ArrayList<StructureProcessor> piped = new ArrayList<>(processors.size()+1);
		piped.addAll(processors);
		// Appended last, so it runs after all of the template's own processors.
		piped.add(PWRSpaceshipProcessor.INSTANCE);
		// List.copyOf returns an unmodifiable list and throws if any processor is null.
		return List.copyOf(piped);
	}
}
