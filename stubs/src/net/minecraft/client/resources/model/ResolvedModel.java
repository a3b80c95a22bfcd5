// Stand-in for Minecraft: net.minecraft.client.resources.model.ResolvedModel, written from the addon's callers.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;

public interface ResolvedModel {
    TextureSlots getTopTextureSlots();

    boolean getTopAmbientOcclusion();

    Material.Baked resolveParticleMaterial(TextureSlots slots, ModelBaker baker);

    QuadCollection bakeTopGeometry(TextureSlots slots, ModelBaker baker, ModelState state);
}
