/*
 * The contract each control panel page keeps. init builds its widgets, background and foreground
 * draw around them, and tick advances its state. Each input method reports whether the page used
 * the input. Through the defaults, a page needs only init and the two drawing methods, takes no
 * input and can always be closed.
 */
package com.cytavo.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * One page of the control panel editor. ControlPanelScreen keeps the pages in a stack: only the
 * top page builds its widgets, draws, ticks and sees input, before the screen's own handling.
 * An input method returns true when the page used the input.
 */
public interface PanelPage {
	/// Builds the page's widgets; runs again whenever the screen rebuilds.
	void init();
	/// Draws behind the widgets.
	void background(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick);
	/// Draws over the widgets.
	void foreground(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick);
	/**
	 * The default does nothing.
	 */
	default void tick() { }
	/// False keeps the page, and every page below it, open.
	default boolean canClose() { return true; }
	/// Runs when the page is popped or covered by a new page, and before the panel is saved.
	default void close() { }
	/**
	 * Each input default returns false, so an event the page ignores falls through to the screen's
	 * own handling.
	 */
	default boolean mouseClicked(MouseButtonEvent event,boolean doubleClick) { return false; }
	default boolean mouseReleased(MouseButtonEvent event) { return false; }
	default boolean mouseDragged(MouseButtonEvent event,double dx,double dy) { return false; }
	default boolean mouseScrolled(double x,double y,double dx,double dy) { return false; }
	default boolean keyPressed(KeyEvent event) { return false; }
	default boolean charTyped(CharacterEvent event) { return false; }
}
