/*
 * Draws the glowing one as a zombie with its own texture, and registers Vanillin living-entity
 * visuals that reuse the zombie models. registerRetained builds one config for adults and one for
 * babies, then picks between them per entity by isBaby.
 */
package com.cytavo.client.render;

import com.cytavo.entity.CursedEntities;

import dev.engine_room.vanillin.VanillaVisuals;
import dev.engine_room.vanillin.visuals.LivingEntityVisual;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.zombie.BabyZombieModel;
import net.minecraft.client.model.monster.zombie.ZombieModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.client.renderer.entity.state.ZombieRenderState;
import net.minecraft.resources.Identifier;

public final class GlowingOneRenderer extends ZombieRenderer {
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/entity/glowingone.png");
	public GlowingOneRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	public static void registerRetained() {
		// Both configs shake the model when the state is fully frozen or converting; the cast
		// expects every state for this entity to be a ZombieRenderState.
		var adult = LivingEntityVisual.Config.builder(ModelLayers.ZOMBIE)
			.modelFactory(ZombieModel::new)
			.armor(ModelLayers.ZOMBIE_ARMOR)
			.elytra()
			.heldItems()
			.shaking(state -> state.isFullyFrozen || ((ZombieRenderState)state).isConverting)
			.headItem()
			.handlesBaby()
			.build();
		// The baby config swaps in the baby model, armour and elytra layers.
		var baby = LivingEntityVisual.Config.builder(ModelLayers.ZOMBIE_BABY)
			.modelFactory(BabyZombieModel::new)
			.babyArmor(ModelLayers.ZOMBIE_BABY_ARMOR)
			.elytra(ModelLayers.ELYTRA_BABY)
			.heldItems()
			.shaking(state -> state.isFullyFrozen || ((ZombieRenderState)state).isConverting)
			.headItem()
			.handlesBaby()
			.build();
		VanillaVisuals.living(CursedEntities.ENTITY_GLOWING_ONE.get(),zombie -> zombie.isBaby() ? baby : adult).apply(true);
	}

	@Override
	public Identifier getTextureLocation(ZombieRenderState state) {
		// Returns the same texture for every state, adult or baby.
		return TEXTURE;
	}
}
