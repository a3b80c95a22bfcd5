/*
 * Caches glyph metrics for the letter-sign font, so signs can size and bound their text without
 * laying it out each time. reload lays out each of the 36 characters 0-9 and A-Z and stores its
 * width plus four corners per rendered glyph quad. width, extents and bounds then read those
 * cached metrics by character. Entries stay null until reload runs, so it must be called before
 * any lookup.
 */
package com.cytavo.client.render;

import java.util.ArrayList;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class LetterSignGlyphs {
	private static final FontDescription.Resource FONT = new FontDescription.Resource(
			Identifier.parse("cytavo:letter_sign")
	);

	/**
	 * Being volatile, the whole array published by reload becomes visible to other threads in one
	 * step.
	 */
	private static volatile Metrics[] metrics = new Metrics[36];

	private LetterSignGlyphs() {}

	public static Component text(String letter) {
		return Component.literal(letter).withStyle(style -> style.withFont(FONT));
	}

	/**
	 * Only the first character counts: '0'-'9' map to 0-9 and 'A'-'Z' map to 10-35, so 'C' gives
	 * 12. Only digits and uppercase letters are covered.
	 */
	private static int index(String letter) {
		char c = letter.charAt(0);
		return c >= 'A' ? 10 + c - 'A' : c - '0';
	}

	public static int width(String letter) {
		return metrics[index(letter)].width();
	}

	public static void reload() {
		Font font = Minecraft.getInstance().font;
		Metrics[] next = new Metrics[36];

		for (char c : "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()) {
			String letter = Character.toString(c);
			Component text = text(letter);
			ArrayList<Vector3fc> corners = new ArrayList<>();
			// Laying the text out at the origin gives corners relative to the text's own start,
			// ready for any later transform.
			font.prepareText(text.getVisualOrderText(),0,0,-1,false,false,0).visit(new Font.GlyphVisitor() {
				@Override
				public void acceptRenderable(TextRenderable renderable) {
					corners.add(new Vector3f(renderable.left(),renderable.top(),0));
					corners.add(new Vector3f(renderable.right(),renderable.top(),0));
					corners.add(new Vector3f(renderable.right(),renderable.bottom(),0));
					corners.add(new Vector3f(renderable.left(),renderable.bottom(),0));
				}
			});
			next[index(letter)] = new Metrics(font.width(text),corners.toArray(Vector3fc[]::new));
		}
		// Filling a fresh array and then swapping it in means a reader sees either the whole old
		// table or the whole new one.
		metrics = next;
	}

	/**
	 * Each cached corner is copied before transforming, so the cache is never changed.
	 */
	public static void extents(Component text,Matrix4fc transform,Consumer<Vector3fc> sink) {
		for (Vector3fc corner : metrics[index(text.getString())].corners())
			sink.accept(transform.transformPosition(new Vector3f(corner)));
	}

	/**
	 * The box encloses the text's corners under both the front and back transforms.
	 */
	public static AABB bounds(Component text,Matrix4fc front,Matrix4fc back) {
		// Starting at +infinity and -infinity lets the first corner set every bound.
		double[] box = {
				Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY,
				Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY
		};
		Consumer<Vector3fc> add = corner -> {
			box[0] = Math.min(box[0],corner.x());
			box[1] = Math.min(box[1],corner.y());
			box[2] = Math.min(box[2],corner.z());
			box[3] = Math.max(box[3],corner.x());
			box[4] = Math.max(box[4],corner.y());
			box[5] = Math.max(box[5],corner.z());
		};
		extents(text,front,add);
		extents(text,back,add);
		return new AABB(box[0],box[1],box[2],box[3],box[4],box[5]);
	}

	private record Metrics(int width,Vector3fc[] corners) {}
}
