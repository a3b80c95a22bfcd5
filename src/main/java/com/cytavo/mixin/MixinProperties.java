/*
 * Once a block's Properties receive their registry key, this sets explosion resistance, or for two
 * blocks destroy time, for specific ids in the "cytavo" and "hbm" namespaces. The hook runs at the
 * tail of setId, so these values replace earlier ones on the same builder. Every other block is
 * left untouched.
 */
package com.cytavo.mixin;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.Properties.class)
public abstract class MixinProperties {
	@Inject(method="setId", at=@At("TAIL"))
	private void cytavo$authoredProperties(ResourceKey<Block> key,CallbackInfoReturnable<BlockBehaviour.Properties> cir) {
		var id = key.identifier();
		// The cytavo control panel gets 18 and skips the hbm table.
		if (id.getNamespace().equals("cytavo") && id.getPath().equals("control_panel_custom")) {
			((BlockBehaviour.Properties)(Object)this).explosionResistance(18F);
			return;
		}
		if (!id.getNamespace().equals("hbm")) return;
		var properties = (BlockBehaviour.Properties)(Object)this;
		switch (id.getPath()) {
			// The core gets an extreme resistance, while its four surrounding parts get only 30.
			case "dfc_core" -> properties.explosionResistance(65_000_000F);
			case "dfc_emitter","dfc_receiver","dfc_injector","dfc_stabilizer" -> properties.explosionResistance(30F);
			case "deco_aluminium","deco_asbestos","deco_beryllium","deco_lead","deco_steel","deco_tungsten",
					"deco_titanium","deco_red_copper","control_panel_custom","steel_corner","steel_wall","steel_roof","steel_scaffold" -> properties.explosionResistance(18F);
			case "steel_grate","steel_grate_wide" -> properties.explosionResistance(9F);
			// Corium sets destroy time rather than resistance.
			case "block_corium","block_corium_cobble" -> properties.destroyTime(12F);
			default -> {}
		}
	}
}
