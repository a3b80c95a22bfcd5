/*
 * Changes which group constructor is used while a door model's quads are built, based on the door
 * kind stored on the root. The reactor door and any kind that CrimsonDoors.of recognizes get the
 * plain constructor, with the same arguments.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.door.DoorType;
import com.hbm.client.model.DoorModel;
import com.hbm.client.model.ObjUnbakedGeometry;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.client.render.CrimsonDoors;
import com.cytavo.client.render.ReactorDoor;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.resources.model.sprite.Material;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The reactor door and the crimson doors build plain groups instead of opaque ones, so their
 * quads keep transparency. Other doors retain their original behavior.
 */
@Mixin(DoorModel.Root.class)
public abstract class MixinRoot {
	/**
	 * Door kind of this root, read on each wrapped call to choose which kind of group to build.
	 */
	@Shadow @Final private DoorType kind;

	/**
	 * Wraps each Group.opaque call in quads and receives its model, parts, material and state
	 * unchanged.
	 */
	@WrapOperation(method = "quads", at = @At(value = "INVOKE", target = "Lcom/hbm/client/model/ObjUnbakedGeometry$Group;opaque(Lcom/hbm/render/loader/HFRWavefrontObject;[Ljava/lang/String;Lnet/minecraft/client/resources/model/sprite/Material$Baked;Lnet/minecraft/client/renderer/block/dispatch/ModelState;)Lcom/hbm/client/model/ObjUnbakedGeometry$Group;"))
	private ObjUnbakedGeometry.Group cytavo$sheetTransparency(
		HFRWavefrontObject model,
		String[] parts,
		Material.Baked material,
		ModelState state,
		Operation<ObjUnbakedGeometry.Group> original
	) {
		// A non-null result from CrimsonDoors.of marks a crimson door. Any other kind takes the
		// original opaque call, so its result stays exactly as before.
		return kind == ReactorDoor.KIND || CrimsonDoors.of(kind) != null
			? new ObjUnbakedGeometry.Group(model, parts, material, state)
			: original.call(model, parts, material, state);
	}
}
