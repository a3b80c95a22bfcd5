/*
 * Registers client drawing for the custom nuke missile: an entity renderer always, plus an
 * unculled Flywheel OBJ visual of the mesh's "Cylinder" part when crankshaft is loaded.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.ObjEntityVisual;
import com.hbm.platform.Platform;
import com.cytavo.blocks.bomb.CustomNukeMissileContent;
import com.cytavo.client.render.CustomNukeMissileRenderer;
import com.cytavo.entity.CursedEntities;
import com.cytavo.entity.missile.CustomNukeMissileEntity;

import net.minecraft.util.Mth;

public final class MissileClientRegistration implements CursedClientRegistration {
	@Override
	public void registerEntityRenderers(ClientRegistry.EntityRendererRegistrar registrar) {
		registrar.accept(CursedEntities.ENTITY_MISSILE_CUSTOMNUKE.get(), CustomNukeMissileRenderer::new);
	}

	@Override
	public void registerFlywheelVisualizers() {
		// Without crankshaft the Flywheel visual is never registered, and only the entity renderer
		// draws the missile.
		if (!Platform.isModLoaded("crankshaft"))
			return;

		ObjEntityVisual.register(CursedEntities.ENTITY_MISSILE_CUSTOMNUKE.get(), () ->
				ObjEntityVisual.Spec.of(Meshes.load(CustomNukeMissileContent.MESH), CustomNukeMissileContent.TEXTURE, new String[]{"Cylinder"})
						.unculled()
						.pose((pose, entity, partialTick) -> {
							// The cast holds because this pose is registered only for the custom
							// nuke missile type.
							CustomNukeMissileEntity missile = (CustomNukeMissileEntity) entity;
							// Yaw is shifted by -90 degrees and applied before pitch about Z, with
							// both angles converted to radians.
							pose.rotateY((missile.viewYaw(partialTick) - 90) * Mth.DEG_TO_RAD);
							pose.rotateZ(missile.viewPitch(partialTick) * Mth.DEG_TO_RAD);
						}));
	}
}
