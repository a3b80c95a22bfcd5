// Stand-in for Minecraft: net.minecraft.client.renderer.rendertype.RenderTypes, written from the addon's callers.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class RenderTypes {
    public static RenderType entityCutout(Identifier texture) {
        return RenderType.create("entity_cutout", RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT).withTexture("Sampler0", texture).createRenderSetup());
    }

    public static RenderType entityCutoutCull(Identifier texture) {
        return RenderType.create("entity_cutout_cull", RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT_CULL).withTexture("Sampler0", texture).createRenderSetup());
    }

    public static RenderType entityTranslucentCull(Identifier texture) {
        return RenderType.create("entity_translucent_cull", RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT_CULL).withTexture("Sampler0", texture).createRenderSetup());
    }
}
