/*
 * Full-screen post-processing for the dust effect. renderDust lays four scrolling, shaded dust
 * textures over the main target, and renderDesaturation desaturates the main target through an
 * off-screen swap target. Every pass goes through draw, which writes two vec4 parameters into a
 * per-site ring buffer and draws a three-vertex screen pass with one of the three pipelines. Both
 * entry points return without drawing when TomClientEffects.intensity is zero or less. close frees
 * the swap target and ring buffers, and both are created again on the next use.
 */
package com.cytavo.client.render;

import com.hbm.config.HbmConfig;
import com.hbm.util.GameTime;
import com.cytavo.blockentity.machine.dfc.DfcContentConfig;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class TomPostEffects {

    private static final Identifier DUST = Identifier.parse("cytavo:textures/dust.png");
    private static final Identifier DUST2 = Identifier.parse("cytavo:textures/dust2.png");
    /**
     * Layout for a single uniform buffer: colour and alpha in the first vec4, then scale and uv
     * offset in the second, as written by draw.
     */
    private static final BindGroupLayout PARAMETERS = BindGroupLayout.builder()
            .withUniform("TomPostParameters", UniformType.UNIFORM_BUFFER)
            .build();
    /**
     * Only the dust pipeline blends, by source alpha, so its layers composite over the scene;
     * desaturate and copy overwrite their output.
     */
    private static final RenderPipeline DUST_LAYER = pipeline("dust", new BlendFunction(
            BlendFactor.SRC_ALPHA,
            BlendFactor.ONE_MINUS_SRC_ALPHA
    ));
    private static final RenderPipeline DESATURATE = pipeline("desaturate", null);
    private static final RenderPipeline COPY = pipeline("copy", null);
    private static TextureTarget swap;
    /**
     * One ring per draw site: 0 to 3 for the dust layers, 4 for desaturate and 5 for copy, so the
     * draws in a frame do not share a parameter buffer.
     */
    private static final MappableRingBuffer[] parameters = new MappableRingBuffer[6];

    private TomPostEffects() {
    }

    private static RenderPipeline pipeline(String name, BlendFunction blend) {
        return RenderPipeline.builder(RenderPipelines.POST_PROCESSING_SNIPPET)
                .withLocation(Identifier.parse("cytavo:pipeline/tom_" + name))
                .withVertexShader("core/screenquad")
                .withFragmentShader(Identifier.parse("cytavo:post/tom_" + name))
                .withBindGroupLayout(BindGroupLayouts.IN_SAMPLER)
                .withBindGroupLayout(PARAMETERS)
                .withCull(false)
                .withColorTargetState(blend == null ? ColorTargetState.DEFAULT : new ColorTargetState(blend))
                .build();
    }

    public static void forEachPipeline(Consumer<RenderPipeline> consumer) {
        consumer.accept(DUST_LAYER);
        consumer.accept(DESATURATE);
        consumer.accept(COPY);
    }

    public static void close() {
        if (swap != null) {
            swap.destroyBuffers();
            swap = null;
        }
        for (int site = 0; site < parameters.length; site++) {
            if (parameters[site] != null) {
                parameters[site].close();
                parameters[site] = null;
            }
        }
    }

    public static void renderDust(RenderTarget main) {
        float intensity = TomClientEffects.intensity();
        if (intensity <= 0.0f) return;
        // floorMod bounds time to at most 2147483646 before the division, keeping the scroll
        // products in layer within a fixed range.
        double time = Math.floorMod(GameTime.now(), 2147483647L) / 1000.0;
        // Layers draw in this order with alpha blending, so later ones sit on top; each alpha is a
        // fixed weight times intensity, so intensity 1 gives 0.9, 0.6, 0.5 and 0.2.
        layer(main, 0, DUST2, time, 30.0, 0.75f, 0.9f * intensity);
        layer(main, 1, DUST, time, 100.0, 0.75f, 0.6f * intensity);
        layer(main, 2, DUST2, time, 60.0, 1.0f, 0.5f * intensity);
        layer(main, 3, DUST, time, 150.0, 1.0f, 0.2f * intensity);
    }

    private static void layer(RenderTarget main, int site, Identifier texture, double time, double speed, float shade, float alpha) {
        Minecraft client = Minecraft.getInstance();
        speed /= 60.0;
        // Offsets wrap every 256 steps: speed 30 at time 10 gives 300 mod 256 = 44, so u = 44/256
        // ≈ 0.17, and v = -(200 mod 256)/256 ≈ -0.78.
        float u = Math.floorMod((long) (time * 60.0 * speed), 256) / 256.0f;
        float v = -Math.floorMod((long) (time * 40.0 * speed), 256) / 256.0f;
        // The scale is the GUI-scaled screen size in units of 256, and the repeat sampler lets the
        // texture tile and the scroll offsets wrap around.
        draw(
                site,
                DUST_LAYER,
                client.getTextureManager().getTexture(texture).getTextureView(),
                main,
                shade,
                shade,
                shade,
                alpha,
                client.getWindow().getGuiScaledWidth() / 256.0f,
                client.getWindow().getGuiScaledHeight() / 256.0f,
                u,
                v,
                RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST)
        );
    }

    public static void renderDesaturation(RenderTarget main) {
        // Half the intensity is passed to the desaturate shader as its amount, packed into the red
        // slot of the first vec4.
        float amount = TomClientEffects.intensity() / 2.0f;
        if (amount <= 0.0f || HbmConfig.STORE.get(DfcContentConfig.SHADERS_DISABLED)) return;
        // The swap target is rebuilt only when it is missing or when the main target's size has
        // changed, and the old one is destroyed first.
        if (swap == null || swap.width != main.width || swap.height != main.height) {
            if (swap != null) swap.destroyBuffers();
            swap = new TextureTarget("Tom desaturation swap", main.width, main.height, GpuFormat.RGBA8_UNORM, null);
        }
        GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        // Desaturate reads main and writes swap, then copy writes swap back to main, since a pass
        // should not sample the texture it renders into; clamp-to-edge keeps border pixels from
        // sampling the opposite edge.
        draw(4, DESATURATE, main.getColorTextureView(), swap, amount, 0f, 0f, 0f, 1f, 1f, 0f, 0f, sampler);
        draw(5, COPY, swap.getColorTextureView(), main, 0f, 0f, 0f, 0f, 1f, 1f, 0f, 0f, sampler);
    }

    private static void draw(
            int site,
            RenderPipeline pipeline,
            GpuTextureView input,
            RenderTarget output,
            float red,
            float green,
            float blue,
            float alpha,
            float width,
            float height,
            float u,
            float v,
            GpuSampler sampler
    ) {
        // Each site's ring is created on its first use and kept until close.
        MappableRingBuffer ring = parameters[site];
        if (ring == null) {
            parameters[site] = ring = new MappableRingBuffer(() -> "Tom post parameters " + site, 130, 32);
        }
        GpuBuffer buffer = ring.currentBuffer();
        // The mapping is closed before the render pass opens, so the two vec4s are in the buffer
        // that the pass binds.
        try (GpuBufferSlice.MappedView mapped = buffer.map(false, true)) {
            Std140Builder.intoBuffer(mapped.data())
                    .putVec4(red, green, blue, alpha)
                    .putVec4(width, height, u, v);
        }
        // No depth attachment and no clear; the pass writes only colour, over the output's
        // existing contents.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "Tom post",
                output.getColorTextureView(),
                Optional.empty(),
                null,
                OptionalDouble.empty()
        )) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("TomPostParameters", buffer);
            pass.setUniform("InSampler", input, sampler);
            // Three vertices and no bound vertex buffer; the screenquad vertex shader places them
            // itself to cover the screen.
            pass.draw(3, 1, 0, 0);
        }
        // Rotating after the draw makes this site's next call write into the next buffer of the
        // ring, not the one just bound.
        ring.rotate();
    }
}
