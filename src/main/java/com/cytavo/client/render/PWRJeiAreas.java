/*
 * Gives JEI the screen areas the terminal screen reports through recipeViewerAreas(), so JEI
 * treats them as occupied.
 */
package com.cytavo.client.render;

import com.cytavo.client.gui.PWRTerminalScreen;

import java.util.List;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;

import net.minecraft.client.renderer.Rect2i;

public final class PWRJeiAreas implements IGuiContainerHandler<PWRTerminalScreen> {
	@Override
	public List<Rect2i> getGuiExtraAreas(PWRTerminalScreen screen) {
		return screen.recipeViewerAreas();
	}
}
