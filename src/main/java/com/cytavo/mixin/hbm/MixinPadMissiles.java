/*
 * Extends the item-to-missile table that HBM's PadMissiles fills, keying the custom nuke missile
 * item to a mesh and a cutout render type from CustomNukeMissileContent.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.PadMissiles;
import com.cytavo.blocks.bomb.CustomNukeMissileContent;
import com.cytavo.items.CursedItems;

import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Adds the custom nuke missile's model to the launch pad missile table.
@Mixin(value = PadMissiles.class,remap = false)
public abstract class MixinPadMissiles {
	/**
	 * Runs after the stock entries are in the map, so put replaces any entry already present for
	 * the same item.
	 */
	@Inject(method = "fill", at = @At("TAIL"))
	private static void cytavo$customNuke(Map<Item,PadMissiles.Missile> out, CallbackInfo ci) {
		// The mesh is loaded each time fill runs. The render type uses the same texture constant
		// that the launch pad visual mixin returns for this item.
		out.put((Item)CursedItems.MISSILE_CUSTOMNUKE.get(),new PadMissiles.Missile(
				Meshes.load(CustomNukeMissileContent.MESH),
				RenderTypes.entityCutoutCull(CustomNukeMissileContent.TEXTURE),1f));
	}
}
