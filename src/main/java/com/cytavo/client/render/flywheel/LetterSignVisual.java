/*
 * Draws a placed letter sign's glyph on two sides as two-sided WorldText lines in world space. The
 * constructor reads the letter and facing from the block state and computes one fixed render box
 * covering both side poses. It also builds one posing callback per side, which adds the visual
 * position to the pose's translation. Each frame rereads the dye color, rebuilds the text only
 * when the color changed, and writes both lines. beforeFrame keeps light sections tracked around
 * the box inflated by one block.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.flywheel.LightBounds;
import com.hbm.client.render.flywheel.WorldText;
import com.cytavo.blockentity.LetterSignBlockEntity;
import com.cytavo.blocks.generic.LetterSignBlock;
import com.cytavo.client.render.LetterSignGlyphs;
import com.cytavo.client.render.LetterSignPoses;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class LetterSignVisual extends AbstractBoundedBlockEntityVisual<LetterSignBlockEntity> implements ShaderLightVisual, CulledDynamicVisual {
	private final WorldText[] text = new WorldText[2];
	private final WorldText.Posing[] poses = new WorldText.Posing[2];
	private final Component glyph;
	private final AABB bounds;
	/**
	 * Color last applied to the text, compared each frame to skip needless resets.
	 */
	private int color;
	// Light section bounds from the previous frame; null until the first frame.
	private @Nullable AABB lastLightBounds;

	public LetterSignVisual(VisualizationContext context, LetterSignBlockEntity entity, float partial) {
		super(context,entity,partial);
		BlockState state = entity.getBlockState();
		// Assumes the block is a LetterSignBlock.
		var letter = ((LetterSignBlock)state.getBlock()).letter();
		glyph = LetterSignGlyphs.text(letter);
		Direction facing = state.getValue(LetterSignBlock.FACING);
		int advance = LetterSignGlyphs.width(letter);
		// Covers the glyph posed for both sides, moved to the block position and grown by 0.001 on
		// every face.
		bounds = LetterSignGlyphs.bounds(
						glyph,
						LetterSignPoses.world(new Matrix4f(),facing,advance,0),
						LetterSignPoses.world(new Matrix4f(),facing,advance,1))
				.move(pos).inflate(0.001D);
		color = entity.color().getTextureDiffuseColor();
		for (int i = 0; i < 2; i++) {
			int side = i;
			text[i] = new WorldText(instancerProvider(),WorldText.Style.TWO_SIDED,false);
			text[i].set(glyph,0F,0F,color);
			poses[i] = (width,pose)->{
				LetterSignPoses.world(pose,facing,width,side);
				// The side pose is relative to the block, so the visual position is added to the
				// translation column (m30, m31, m32).
				pose.m30(pose.m30()+ visualPos.getX()).m31(pose.m31()+ visualPos.getY()).m32(pose.m32()+ visualPos.getZ());
			};
		}
	}

	@Override public void frame(DynamicVisual.Context context) {
		int next = blockEntity.color().getTextureDiffuseColor();
		if (next != color) {
			color = next;
			for (var line : text) line.set(glyph,0F,0F,color);
		}
		// Chooses the pose by identity: index 0 for text[0], index 1 for the other line.
		for (var line : text) line.write(poses[line == text[0] ? 0 : 1]);
	}

	@Override public void beforeFrame() {
		// Passes the previous bounds back in and keeps the result for the next call.
		lastLightBounds = LightBounds.sections(lightSections,bounds.inflate(1D),lastLightBounds);
	}

	@Override protected AABB getRenderBoundingBox() {
		return bounds;
	}
	/**
	 * Adds no instances to the block-breaking overlay.
	 */
	@Override public void collectCrumblingInstances(Consumer<Instance> collector) {}
	@Override protected void _delete() {
		for (var line : text) line.delete();
	}
}
