/*
 * Renders GUI items outside the normal GUI batch, in two ways. draw() renders a single PWRGuiFuel
 * item straight into the GUI render target using its own orthographic projection, a cached depth
 * texture and a render area cut to the item's bounds. It saves the global projection, shader
 * lights and scissor first and restores them afterward. The static ordinary() replays a range of
 * PWRGuiDraw entries from a staged vertex buffer inside a single pass. The depth texture is
 * recreated whenever the target size changes and is freed by releaseDepth() or close().
 */
package com.cytavo.client.render;

import com.cytavo.client.gui.PWRGuiDraw;
import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.systems.ScissorState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.Projection;
import net.minecraft.client.renderer.ProjectionMatrixBuffer;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.WindowRenderState;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3x2f;
import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class PWRGuiFuelPass implements AutoCloseable {
	/**
	 * The projection, its buffer and the submit storage are reused across draw() calls.
	 */
	private final Projection projection = new Projection();
	private final ProjectionMatrixBuffer projectionBuffer = new ProjectionMatrixBuffer("PWR GUI items");
	private final SubmitNodeStorage submits = new SubmitNodeStorage();
	/**
	 * Created lazily by ensureDepth; depth and depthView are always null or non-null together.
	 */
	private @Nullable GpuTexture depth;
	private @Nullable GpuTextureView depthView;

	/**
	 * GUI-unit bounds are multiplied by guiScale and clamped to the target; left 10 and right 26
	 * at scale 3 give pixels 30 to 78. An empty area returns before any state is touched.
	 */
	public void draw(PWRGuiFuel fuel, FeatureRenderDispatcher dispatcher, RenderTarget target) {
		GpuTextureView color = target.getColorTextureView();
		int width = color.getWidth(0), height = color.getHeight(0);
		int scale = Minecraft.getInstance().gameRenderer.gameRenderState().windowRenderState.guiScale;
		ScreenRectangle bounds = fuel.bounds();
		int left = Math.clamp(bounds.left() * scale, 0, width), top = Math.clamp(bounds.top() * scale, 0, height);
		int right = Math.clamp(bounds.right() * scale, 0, width), bottom = Math.clamp(bounds.bottom() * scale, 0, height);
		if (right == left || bottom == top)
			return;
		ensureDepth(width, height);
		// Flips y to count from the bottom of the target; with height 720 and bottom 78, y = 642.
		RenderPass.RenderArea area = new RenderPass.RenderArea(left, height - bottom, right - left, bottom - top);
		// Saved so that the finally block can restore the global render state.
		GpuBufferSlice oldProjection = RenderSystem.getProjectionMatrixBuffer();
		ProjectionType oldProjectionType = RenderSystem.getProjectionType();
		GpuBufferSlice oldLights = RenderSystem.getShaderLights();
		ScissorState oldScissor = new ScissorState(RenderSystem.getScissorStateForRenderTypeDraws());
		GuiItemRenderState item = fuel.item();
		Matrix3x2f gui = item.pose();
		PoseStack pose = new PoseStack();
		// Copies the 3x2 GUI affine into a 4x4: the linear part into m00 to m11 and the
		// translation from m20/m21 into m30/m31.
		pose.mulPose(new Matrix4f()
				.m00(gui.m00()).m01(gui.m01())
				.m10(gui.m10()).m11(gui.m11())
				.m30(gui.m20()).m31(gui.m21()));
		// Moves to the centre of the 16-unit item slot and scales to 16 units, negating Y so model
		// up maps to screen up in the y-down GUI space.
		pose.translate(item.x() + 8, item.y() + 8, 0F);
		pose.scale(16F, -16F, 16F);
		try {
			// Ortho spans the target in GUI units, with depth from -1000 to 1000.
			this.projection.setupOrtho(-1000F, 1000F, (float)width / scale, (float)height / scale, true);
			RenderSystem.setProjectionMatrix(this.projectionBuffer.getBuffer(this.projection), ProjectionType.ORTHOGRAPHIC);
			RenderSystem.enableScissorForRenderTypeDraws(area.x(), area.y(), area.width(), area.height());
			ItemStackRenderState state = item.itemStackRenderState();
			Minecraft.getInstance().gameRenderer.lighting().setupFor(state.usesBlockLight() ? Lighting.Entry.ITEMS_3D : Lighting.Entry.ITEMS_FLAT);
			// Submits at full brightness with no overlay into submits, which prepareFrame below
			// consumes.
			state.submit(pose, this.submits, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0);
			try (
				FeatureRenderDispatcher.PreparedFrame frame = dispatcher.prepareFrame(this.submits);
				RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "PWR direct GUI item", color, Optional.empty(), this.depthView, OptionalDouble.of(0F), area)
			) {
				RenderSystem.bindDefaultUniforms(pass);
				FeatureRenderDispatcher.renderAllFeatures(pass, frame);
			}
		} finally {
			RenderSystem.setProjectionMatrix(oldProjection, oldProjectionType);
			RenderSystem.setShaderLights(oldLights);
			if (oldScissor.enabled())
				RenderSystem.enableScissorForRenderTypeDraws(oldScissor.x(), oldScissor.y(), oldScissor.width(), oldScissor.height());
			else
				RenderSystem.disableScissorForRenderTypeDraws();
		}
	}

	/**
	 * Draws entries start to end-1, each cast to PWRGuiDraw, so any other element throws
	 * ClassCastException. An empty range opens no pass, and depth is used only if the target has
	 * one.
	 */
	public static void ordinary(List<?> draws, StagedVertexBuffer vertices, Supplier<String> label, RenderTarget target, GpuBufferSlice transforms, int start, int end) {
		if (start == end)
			return;
		GpuTextureView depth = target.hasDepth() ? target.getDepthTextureView() : null;
		try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(label, target.getColorTextureView(), Optional.empty(), depth, OptionalDouble.empty())) {
			RenderSystem.bindDefaultUniforms(pass);
			pass.setUniform("DynamicTransforms", transforms);
			for (int i = start; i < end; i++)
				execute((PWRGuiDraw)draws.get(i), vertices, pass);
		}
	}

	/**
	 * Skips a draw whose vertices the staged buffer has no execute info for.
	 */
	private static void execute(PWRGuiDraw draw, StagedVertexBuffer vertices, RenderPass pass) {
		StagedVertexBuffer.ExecuteInfo info = vertices.getExecuteInfo(draw.draw());
		if (info == null)
			return;
		pass.setPipeline(RenderSystem.getCompiledPipeline(draw.pipeline()));
		pass.setVertexBuffer(0, info.vertexBuffer().slice());
		ScreenRectangle scissor = draw.scissorArea();
		if (scissor != null) {
			WindowRenderState window = Minecraft.getInstance().gameRenderer.gameRenderState().windowRenderState;
			int scale = window.guiScale;
			int left = scissor.left() * scale, top = scissor.top() * scale;
			// Right and bottom are clamped to the window; scissor right 300 at scale 3 gives 900,
			// cut to 854 on an 854-wide window. Math.max keeps the sizes from going negative.
			int right = Math.min(scissor.right() * scale, window.width), bottom = Math.min(scissor.bottom() * scale, window.height);
			pass.enableScissor(left, window.height - bottom, Math.max(0, right - left), Math.max(0, bottom - top));
		} else
			pass.disableScissor();
		TextureSetup textures = draw.textureSetup();
		// Each sampler slot is bound only when the setup provides that texture.
		if (textures.texure0() != null)
			pass.setUniform("Sampler0", textures.texure0(), textures.sampler0());
		if (textures.texure1() != null)
			pass.setUniform("Sampler1", textures.texure1(), textures.sampler1());
		if (textures.texure2() != null)
			pass.setUniform("Sampler2", textures.texure2(), textures.sampler2());
		pass.setIndexBuffer(info.indexBuffer(), info.indexType());
		pass.drawIndexed(info.indexCount(), 1, info.firstIndex(), info.baseVertex(), 0);
	}

	private void ensureDepth(int width, int height) {
		// Reuses the existing texture when the size matches; otherwise it is replaced.
		if (this.depth != null && this.depth.getWidth(0) == width && this.depth.getHeight(0) == height)
			return;
		releaseDepth();
		this.depth = RenderSystem.getDevice().createTexture("PWR GUI depth", 10, GpuFormat.D32_FLOAT, width, height, 1, 1);
		this.depthView = RenderSystem.getDevice().createTextureView(this.depth);
	}

	/**
	 * Closes the view before its texture, and the nulling makes repeated calls do nothing.
	 */
	public void releaseDepth() {
		if (this.depth != null) {
			this.depthView.close();
			this.depth.close();
			this.depthView = null;
			this.depth = null;
		}
	}

	@Override
	public void close() {
		releaseDepth();
		this.projectionBuffer.close();
	}
}
