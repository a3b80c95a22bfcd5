/*
 * Draws a large opaque black sphere into the level's main colour target as a frame-graph pass,
 * only while a level and player exist and the client config's schizoMode flag is set. addPass
 * registers the pass, and running it calls draw. draw uploads the sphere mesh on first use, then
 * binds the unlit emissive pipeline, a scaled copy of the model-view matrix and the solid texture,
 * and issues one indexed quad draw. The vertex buffer and index count are static state shared by
 * draw, upload and close; close frees them so that the next draw uploads again.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.WorldRenderPipeline;
import com.hbm.render.loader.GroupObject;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.world.CursedWorldClientConfig;
import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.framegraph.FramePass;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.ResourceHandle;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public final class TomBlackSphere {

    private static final Identifier MODEL = Identifier.parse("hbm:models/sphere_ruv.obj");
    private static final Identifier SOLID = Identifier.parse("cytavo:textures/solid.png");
    private static final RenderPipeline PIPELINE = WorldRenderPipeline.of(RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withLocation(Identifier.parse("cytavo:pipeline/tom_black_sphere"))
            .withVertexShader(Identifier.parse("hbm:core/entity_nofog"))
            .withFragmentShader(Identifier.parse("hbm:core/entity_nofog"))
            .withBindGroupLayout(BindGroupLayouts.PROJECTION)
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withDepthStencilState(DepthStencilState.DEFAULT)
            .withCull(true));
    /**
     * Mesh uploaded by upload and reused every frame; null means it was never uploaded or close
     * has released it.
     */
    private static GpuBuffer vertices;
    /**
     * Index count passed to drawIndexed, six per four vertices; upload and close keep it in step
     * with vertices.
     */
    private static int indexCount;

    private TomBlackSphere() {
    }

    public static void forEachPipeline(Consumer<RenderPipeline> consumer) {
        consumer.accept(PIPELINE);
    }

    /**
     * Releases the GPU buffer and zeroes the count; a second call finds vertices null and only
     * resets the count.
     */
    public static void close() {
        if (vertices != null) {
            vertices.close();
            vertices = null;
        }
        indexCount = 0;
    }

    public static void addPass(FrameGraphBuilder frame, LevelTargetBundle targets) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null || !CursedWorldClientConfig.schizoMode()) return;
        FramePass pass = frame.addPass("Cursed black sky sphere");
        // Declaring read-write access and storing the returned handle back into targets.main makes
        // any later pass that uses the main target wait for this one.
        ResourceHandle<RenderTarget> target = pass.readsAndWrites(targets.main);
        targets.main = target;
        pass.executes(() -> draw(target.get()));
    }

    private static void draw(RenderTarget target) {
        // The upload runs lazily inside the executing pass, so the first frame with the effect
        // enabled also pays the mesh load.
        if (vertices == null) upload();
        // Negating all three axes mirrors the sphere through its centre and enlarges it 400 times;
        // the mirror reverses the winding of every face, which swaps which side of the sphere
        // survives the back-face culling enabled in PIPELINE.
        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms().writeTransform(
                new Matrix4f(RenderSystem.getModelViewStack()).scale(-400.0f));
        AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(SOLID);
        // Quads are drawn through the shared sequential index buffer, requested large enough for
        // indexCount indices, so the sphere needs no index buffer of its own.
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        GpuBuffer indexBuffer = indices.getBuffer(indexCount);
        // Empty clear values leave the target's existing colour and depth in place, so the sphere
        // is depth-tested against the scene already drawn.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "Cursed black sky sphere",
                target.getColorTextureView(),
                Optional.empty(),
                target.getDepthTextureView(),
                OptionalDouble.empty()
        )) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(PIPELINE));
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transforms);
            pass.setUniform("Sampler0", texture.getTextureView(), texture.getSampler());
            pass.setVertexBuffer(0, vertices.slice());
            pass.setIndexBuffer(indexBuffer, indices.type());
            pass.drawIndexed(indexCount, 1, 0, 0, 0);
        }
    }

    private static void upload() {
        HFRWavefrontObject model = Meshes.load(MODEL);
        int vertexCount = 0;
        for (GroupObject group : model.groups) {
            // Counts vertices from the raw quad arrays, one vertex per eight array entries, so
            // that the byte buffer below can be sized exactly before render writes into it.
            vertexCount += group.quads(true).length / 8;
        }
        try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(vertexCount * DefaultVertexFormat.ENTITY.getVertexSize())) {
            BufferBuilder builder = new BufferBuilder(bytes, PrimitiveTopology.QUADS, DefaultVertexFormat.ENTITY);
            // 0xFF000000 is opaque black.
            model.render(new PoseStack().last(), builder, LightTexture.FULL_BRIGHT, 0xFF000000);
            // The CPU-side mesh lives only inside this block; its vertex bytes go into a new GPU
            // buffer, and both builders are released when the blocks close.
            try (MeshData mesh = builder.buildOrThrow()) {
                vertices = RenderSystem.getDevice().createBuffer(
                        () -> "Cursed black sky sphere",
                        32,
                        mesh.vertexBuffer()
                );
            }
        }
        // Each quad of four vertices becomes two triangles of six indices: 400 vertices give 100
        // quads and 600 indices.
        indexCount = vertexCount / 4 * 6;
    }
}
