/*
 * Draws a letter-sign item's glyph as two WorldText lines, one for each side of the sign. Each
 * line is posed from the transform the item is drawn with. Every frame copies the incoming pose
 * into a shared parent matrix, and both posing callbacks read that matrix. update() accepts a
 * stack only when it holds a LetterSignBlock with the same letter.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.client.render.flywheel.HbmItemVisual;
import com.hbm.client.render.flywheel.WorldText;
import com.cytavo.blocks.generic.LetterSignBlock;
import com.cytavo.client.render.LetterSignGlyphs;
import com.cytavo.client.render.LetterSignPoses;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class LetterSignItemVisual extends HbmItemVisual {
	private final String letter;
	private final WorldText[] text = new WorldText[2];
	/**
	 * Each callback centers the glyph on its side, starting from a copy of parent.
	 */
	private final WorldText.Posing[] poses = new WorldText.Posing[2];
	private final Matrix4f parent = new Matrix4f();

	public LetterSignItemVisual(VisualizationContext context,String letter, ItemDisplayContext display) {
		super(context);
		this.letter = letter;
		Component glyph = LetterSignGlyphs.text(letter);
		for (int i = 0; i < 2; i++) {
			// Copy of the loop index that the lambda can capture.
			int side = i;
			// The last flag is true only when the item is drawn in the GUI display context.
			text[i] = new WorldText(instancers,WorldText.Style.NORMAL,display == ItemDisplayContext.GUI);
			text[i].set(glyph,0F,0F,-1);
			poses[i] = (width,pose)->LetterSignPoses.centered(pose.set(parent),width,side);
		}
	}

	/**
	 * True only when the stack's block is a LetterSignBlock whose letter equals this visual's
	 * letter.
	 */
	@Override public boolean update(ItemStack stack) {
		return stack.getItem() instanceof BlockItem item &&
				item.getBlock() instanceof LetterSignBlock sign &&
				sign.letter().equals(letter);
	}

	@Override protected void frame(Matrix4fc pose,int light,int overlay,float partial) {
		// Must come before write, because both posing callbacks read parent.
		parent.set(pose);
		for (int i = 0; i < 2; i++) {
			text[i].setVisible(true);
			text[i].write(poses[i]);
		}
	}
	@Override public void hide() {
		super.hide();
		for (var line : text) line.setVisible(false);
	}
	@Override public void delete() {
		super.delete();
		for (var line : text) line.delete();
	}
}
