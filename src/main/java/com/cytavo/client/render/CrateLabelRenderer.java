/*
 * Native renderer for crate labels. Extraction copies seven label strings, rebuilding a Component
 * only when a string changes. It also picks up the icon and decides what Flywheel draws: the text
 * when visualization is supported and not forced off, and the icon when WorldItem can draw it.
 * Submit draws, for each of four sides, the text only when it is not retained, and the icon item
 * only when the retained path does not draw it.
 */
package com.cytavo.client.render;

import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.client.render.HybridBlockEntityRenderState;
import com.hbm.client.render.flywheel.WorldItem;
import com.cytavo.blockentity.machine.storage.CrateLabels;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/** Native renderer for crate label text and the label icon. */
public final class CrateLabelRenderer implements BlockEntityRenderer<CrateBlockEntity,CrateLabelRenderer.State>,ConcurrentRenderStateExtraction {
	private final Font font;
	/**
	 * One scratch matrix per renderer, fully reset by each CrateLabelPoses call before use.
	 */
	private final Matrix4f local = new Matrix4f();
	public CrateLabelRenderer(BlockEntityRendererProvider.Context context) { font = context.font(); }
	@Override public State createRenderState() { return new State(); }

	@Override
	public void extractRenderState(CrateBlockEntity crate,State state,float partial,Vec3 camera,ModelFeatureRenderer.@Nullable CrumblingOverlay breaking) {
		BlockEntityRenderer.super.extractRenderState(crate,state,partial,camera,breaking);
		CrateLabels labels = (CrateLabels)crate;
		for (int i = 0; i < 7; i++) {
			String raw = labels.label(i);
			// The slots start null, so the first extraction fills all seven; after that, a
			// Component is rebuilt only for a changed string.
			if (!Objects.equals(state.raw[i],raw)) {
				state.raw[i] = raw;
				state.text[i] = Component.literal(raw);
			}
		}
		state.icon = labels.labelIcon();
		// forceNative, inherited from the hybrid state, makes this renderer draw the text even
		// where Flywheel is available.
		state.retained = !state.forceNative && VisualizationManager.supportsVisualization(crate.getLevel());
		state.retainedIcon = state.retained && WorldItem.draws(state.icon,ItemDisplayContext.FIXED);
		// The item render state is resolved only when this renderer will draw the icon itself.
		if (!state.icon.isEmpty() && !state.retainedIcon)
			Minecraft.getInstance().getItemModelResolver().updateForTopItem(
				state.item,state.icon,ItemDisplayContext.FIXED,crate.getLevel(),null,0
			);
	}

	@Override
	public void submit(State state,PoseStack pose,SubmitNodeCollector collector,CameraRenderState camera) {
		for (int side = 0; side < 4; side++) {
			if (!state.retained) {
				for (int kind = 0; kind < 5; kind++) {
					int index = CrateLabelPoses.labelIndex(side,kind);
					// Empty labels are skipped, and the middle row is hidden while an icon is set,
					// since the icon takes the face centre.
					if (!state.raw[index].isEmpty() && (kind != 1 || state.icon.isEmpty())) {
						// raw[5] is the middle row (kind 1 maps to 4+1), whose length picks the
						// middle-row scale.
						CrateLabelPoses.text(local,side,kind,font.width(state.text[index]),state.raw[5].length());
						pose.pushPose();
						pose.mulPose(local);
						CursedTextRenderTypes.submitColorOnly(collector,pose,font,state.text[index].getVisualOrderText(),-1,LightTexture.FULL_BRIGHT);
						pose.popPose();
					}
				}
			}
			if (!state.icon.isEmpty() && !state.retainedIcon) {
				pose.pushPose();
				pose.mulPose(CrateLabelPoses.icon(local,side));
				state.item.submit(pose,collector,LightTexture.FULL_BRIGHT,OverlayTexture.NO_OVERLAY,0);
				pose.popPose();
			}
		}
	}

	public static final class State extends HybridBlockEntityRenderState {
		/**
		 * Slots 0-3 hold each side's vertical label and slots 4-6 the top, middle and bottom rows.
		 */
		final String[] raw = new String[7];
		final Component[] text = new Component[7];
		final ItemStackRenderState item = new ItemStackRenderState();
		ItemStack icon = ItemStack.EMPTY;
		boolean retained;
		boolean retainedIcon;
	}
}
