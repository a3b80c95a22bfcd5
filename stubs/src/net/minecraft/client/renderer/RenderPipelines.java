// Stand-in for Minecraft: net.minecraft.client.renderer.RenderPipelines, written from the addon's callers.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public class RenderPipelines {
    public static final RenderPipeline.Snippet GLOBALS_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline.Snippet MATRICES_FOG_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline.Snippet MATRICES_FOG_LIGHT_DIR_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline.Snippet ENTITY_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline.Snippet ENTITY_EMISSIVE_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline.Snippet TEXT_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline.Snippet WORLD_TEXT_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline.Snippet GUI_TEXTURED_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline.Snippet POST_PROCESSING_SNIPPET = new RenderPipeline.Snippet();

    public static final RenderPipeline ENTITY_CUTOUT = RenderPipeline.builder(ENTITY_SNIPPET).build();
    public static final RenderPipeline ENTITY_CUTOUT_CULL = RenderPipeline.builder(ENTITY_SNIPPET).build();
    public static final RenderPipeline TEXT = RenderPipeline.builder(TEXT_SNIPPET).build();
    public static final RenderPipeline TEXT_GRAYSCALE = RenderPipeline.builder(TEXT_SNIPPET).build();
    public static final RenderPipeline GUI = RenderPipeline.builder().build();
    public static final RenderPipeline GUI_TEXTURED = RenderPipeline.builder(GUI_TEXTURED_SNIPPET).build();
    public static final RenderPipeline CROSSHAIR = RenderPipeline.builder(GUI_TEXTURED_SNIPPET).build();

    /**
     * Returns its argument and keeps nothing, unlike Minecraft, which also adds the pipeline to
     * its registry of pipelines.
     */
    public static RenderPipeline register(RenderPipeline pipeline) {
        return pipeline;
    }
}
