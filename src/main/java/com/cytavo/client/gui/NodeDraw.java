/*
 * Static helpers that draw at float positions. Each one pushes the pose, translates and scales it,
 * draws a unit square, text or a texel region at the origin, and pops the pose again. Because
 * every helper restores the pose it pushed, calls can be mixed in any order and nested inside a
 * caller's own pose changes. Colour packing and a half-open hit test sit beside them, and the
 * identifiers name the editor's textures.
 */
package com.cytavo.client.gui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Drawing helpers of the node editor and the pages that share its frame. The GUI draws on whole
 * units, so every helper that takes float positions or sizes moves and scales the pose instead,
 * and the node graph can be drawn at any zoom.
 */
public final class NodeDraw {
	/// The editor's base texture, under the frame.
	public static final Identifier BACKGROUND = ControlPanelScreen.BASE;
	/// The frame around the 192 by 192 canvas at (56, 50).
	public static final Identifier FRAME = Identifier.parse("cytavo:textures/gui/control_panel/gui_editor_frame.png");
	/// The IC10 code editor's overlay, with its scroll bar parts on the right and bottom edges.
	public static final Identifier IC10 = Identifier.parse("cytavo:textures/gui/control_panel/gui_ic10.png");
	/// One 256 by 256 tile of the canvas grid.
	public static final Identifier GRID = Identifier.parse("cytavo:textures/gui/control_panel/node_grid.png");
	/// The 256 by 256 sheet with the node body, header, outline, field box and port parts.
	public static final Identifier ATLAS = Identifier.parse("cytavo:textures/gui/control_panel/node_atlas.png");

	private NodeDraw() {}

	/// Packs components in 0..1 into an ARGB colour.
	public static int color(float r,float g,float b,float a) {
		// Alpha goes in the top byte, so color(1, 0, 0, 1) gives 0xFFFF0000.
		return channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
	}
	private static int channel(float value) {
		// Clamps, then scales and rounds to 0..255: 0.5 becomes 127.5, which rounds to 128, and -1
		// becomes 0.
		return Math.round(Math.clamp(value,0F,1F)*255);
	}

	/// Whether a point lies in the box from (x0, y0) to (x1, y1), the far edges excluded.
	public static boolean inside(double x,double y,double x0,double y0,double x1,double y1) {
		// Half-open on the far edges, so two boxes that share an edge never both claim a point on
		// it.
		return x >= x0 && x < x1 && y >= y0 && y < y1;
	}

	/// Draws text without shadow, its top left at (x, y), scaled by scale.
	public static void text(GuiGraphicsExtractor graphics,Font font,Component text,float x,float y,float scale,int argb) {
		graphics.pose().pushMatrix();
		// Translating before scaling keeps (x, y) as the top left while the text grows from there.
		graphics.pose().translate(x,y).scale(scale,scale);
		graphics.text(font,text,0,0,argb,false);
		graphics.pose().popMatrix();
	}

	/// Fills a w by h rectangle with its top left at (x, y).
	public static void fill(GuiGraphicsExtractor graphics,float x,float y,float w,float h,int argb) {
		// A zero or negative size draws nothing, rather than a mirrored fill.
		if (w <= 0 || h <= 0) return;
		graphics.pose().pushMatrix();
		// The unit square stretched to w by h allows fractional sizes, which the whole-unit fill
		// arguments cannot give.
		graphics.pose().translate(x,y).scale(w,h);
		graphics.fill(0,0,1,1,argb);
		graphics.pose().popMatrix();
	}

	/// Draws a straight line of the given width from (x0, y0) to (x1, y1), centred on that segment.
	public static void line(GuiGraphicsExtractor graphics,float x0,float y0,float x1,float y1,float width,int argb) {
		float dx = x1-x0, dy = y1-y0;
		float length = (float)Math.sqrt(dx*dx+dy*dy);
		// A zero-length segment has no direction to draw along.
		if (length == 0 || width <= 0) return;
		graphics.pose().pushMatrix();
		// Read right to left on the unit square: scaled to length by width, shifted up by half the
		// width so the segment runs through its middle, turned to the segment's angle, then moved
		// to the start. From (0, 0) to (3, 4), the length is 5 and the angle is atan2(4, 3).
		graphics.pose().translate(x0,y0).rotate((float)Math.atan2(dy,dx)).translate(0,-width/2).scale(length,width);
		graphics.fill(0,0,1,1,argb);
		graphics.pose().popMatrix();
	}

	/**
	 * Draws the region (u, v, uw, vh) of the node atlas, in texels of the 256 by 256 sheet, into a
	 * w by h rectangle at (x, y), tinted with argb.
	 */
	public static void atlas(GuiGraphicsExtractor graphics,float x,float y,float w,float h,int u,int v,int uw,int vh,int argb) {
		// A zero-sized source would divide by zero in the scale below, and a zero-sized target
		// would draw nothing.
		if (w <= 0 || h <= 0 || uw <= 0 || vh <= 0) return;
		graphics.pose().pushMatrix();
		// The scale maps texels to target units: a 16 by 16 region drawn 32 wide and 32 high
		// scales by 2.
		graphics.pose().translate(x,y).scale(w/uw,h/vh);
		// The region is drawn one unit per texel from a 256 by 256 sheet, tinted with argb.
		graphics.blit(RenderPipelines.GUI_TEXTURED,ATLAS,0,0,u,v,uw,vh,256,256,argb);
		graphics.pose().popMatrix();
	}

	/**
	 * Draws a tooltip box with the given lines, its top left at (x, y), scaled by scale. It goes
	 * on a new stratum, so it covers whatever the page drew before.
	 */
	public static void tooltip(GuiGraphicsExtractor graphics,Font font,List<Component> lines,float x,float y,float scale) {
		// An empty list draws no box.
		if (lines.isEmpty()) return;
		int width = 0;
		for (Component line : lines) width = Math.max(width,font.width(line));
		// Lines are spaced lineHeight plus 1 apart, with the gap after the last line dropped: two
		// lines of height 9 give 19.
		int height = lines.size()*(font.lineHeight+1)-1;
		graphics.nextStratum();
		graphics.pose().pushMatrix();
		graphics.pose().translate(x,y).scale(scale,scale);
		// Both the fill and the outline leave a 3-unit margin: the outline starts at -3 and is
		// width plus 6 wide, so it ends at width plus 3, where the fill ends.
		graphics.fill(-3,-3,width+3,height+3,0xF0100010);
		graphics.outline(-3,-3,width+6,height+6,0x505000FF);
		for (int index = 0; index < lines.size(); index++)
			graphics.text(font,lines.get(index),0,index*(font.lineHeight+1),0xFFFFFFFF,false);
		graphics.pose().popMatrix();
	}
}
