/*
 * Draws and hit-tests a scrolling popup menu of 6-unit rows kept inside a bounding rectangle. It
 * can open one nested submenu. Clicks and scrolls go to that submenu first when the pointer is
 * over it. Render and hit testing share the same row geometry, so the highlighted row is the one a
 * click selects.
 */
package com.cytavo.client.gui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/// Scrolling context menu rendering with a deterministic hit rectangle.
final class NodePopup {
	/**
	 * An option with children opens a submenu when clicked; otherwise its action runs.
	 */
	record Option(Component text,Runnable action,List<Option> children) {
		Option(Component text,Runnable action) { this(text,action,List.of()); }
		Option(Component text,List<Option> children) { this(text,null,children); }
	}
	private final List<Option> options;
	private final float x,y,width,maxX,maxY,minX,minY;
	private final int rows;
	/**
	 * Index of the first visible option; scroll keeps it between 0 and the count of options that
	 * don't fit.
	 */
	private int offset;
	/**
	 * The open submenu, replaced each time another option with children is clicked.
	 */
	private NodePopup child;
	NodePopup(float x,float y,float width,float maxX,float maxY,List<Option> options) {
		this(x,y,width,0,0,maxX,maxY,options);
	}
	NodePopup(float x,float y,float width,float minX,float minY,float maxX,float maxY,List<Option> options) {
		this.options = List.copyOf(options);
		this.width = Math.min(width,maxX-minX);
		this.maxX = maxX;
		this.maxY = maxY;
		this.minX = minX;
		this.minY = minY;
		// Visible rows are the height left after 4 units of padding divided by 6, at least 1 and
		// at most the option count, e.g. a range of 64 gives 60/6 = 10 rows, so 25 options scroll
		// through offsets 0 to 15.
		rows = Math.min(options.size(),Math.max(1,(int)((maxY-minY-4)/6)));
		// Position is clamped so the whole menu fits; width was already capped at the horizontal
		// range.
		this.x = Math.max(minX,Math.min(x,maxX-this.width));
		this.y = Math.max(minY,Math.min(y,maxY-rows*6-4));
	}
	void render(GuiGraphicsExtractor graphics, Font font,float mouseX,float mouseY) {
		// Background spans rows*6 plus 2 units of padding above and below.
		graphics.fill((int)x,(int)y,(int)(x+width),(int)(y+rows*6+4),0xF24C4C4C);
		int hovered = row(mouseX,mouseY);
		for (int i = 0; i < rows; i++) {
			int index = i+offset;
			if (index >= options.size()) break;
			if (hovered == i) graphics.fill((int)x,(int)(y+i*6+2),(int)(x+width),(int)(y+i*6+7),0xF2666666);
			Option option = options.get(index);
			NodeDraw.text(graphics,font,option.text,x+0.8f,y+2.8f+i*6,0.4f,0xFFDFDFDF);
			if (!option.children.isEmpty()) NodeDraw.text(graphics,font,Component.literal(">"),x+width-3,y+2.8f+i*6,0.4f,0xFFDFDFDF);
		}
		if (child != null) child.render(graphics,font,mouseX,mouseY);
	}
	boolean contains(float mouseX,float mouseY) { return NodeDraw.inside(mouseX,mouseY,x,y,x+width,y+rows*6+4) || child != null && child.contains(mouseX,mouseY); }
	/**
	 * Returns true only when a leaf action runs; opening a submenu returns false. The submenu
	 * opens to the right, or to the left when a second width past x would exceed maxX.
	 */
	boolean click(float mouseX,float mouseY) {
		if (child != null && child.contains(mouseX,mouseY)) return child.click(mouseX,mouseY);
		int row = row(mouseX,mouseY);
		if (row < 0 || row+offset >= options.size()) return false;
		Option option = options.get(row+offset);
		if (!option.children.isEmpty()) {
			float childX = x+width*2 > maxX ? x-width : x+width;
			child = new NodePopup(childX,y+row*6+2,width,minX,minY,maxX,maxY,option.children);
			return false;
		}
		option.action.run();
		return true;
	}
	boolean scroll(float mouseX,float mouseY,double dy) {
		if (child != null && child.contains(mouseX,mouseY)) return child.scroll(mouseX,mouseY,dy);
		if (!contains(mouseX,mouseY)) return false;
		// Each scroll event moves one row whatever dy's size, with positive dy moving toward the
		// top.
		offset = Math.clamp(offset-(int)Math.signum(dy),0,Math.max(0,options.size()-rows));
		return true;
	}
	/**
	 * Returns the visible row under the pointer, or -1 outside the rows, e.g. mouseY = y + 14
	 * gives (14 - 2) / 6 = row 2.
	 */
	private int row(float mouseX,float mouseY) {
		if (!NodeDraw.inside(mouseX,mouseY,x,y+2,x+width,y+rows*6+2)) return -1;
		return (int)((mouseY-y-2)/6);
	}
}
