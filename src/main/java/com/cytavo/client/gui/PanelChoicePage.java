/*
 * Shows one page of up to seven instrument category buttons. Choosing a category pushes a
 * PanelInstrumentPage for it with no existing control, passing the placement page along. The page
 * index is kept in this object. The arrow buttons change it and then ask the screen to rebuild, so
 * the buttons and the page counter match the new page.
 */
package com.cytavo.client.gui;

import com.cytavo.control.controls.ControlInstruments;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class PanelChoicePage implements PanelPage {
	private final ControlPanelScreen screen;
	private final PanelPlacementPage placement;
	private int page;

	PanelChoicePage(ControlPanelScreen screen,PanelPlacementPage placement) {
		this.screen = screen;
		this.placement = placement;
	}

	@Override
	public void init() {
		List<String> categories = ControlInstruments.CATEGORIES;
		// Ceiling division into pages of seven. For example, 15 categories give (15+6)/7 = 3
		// pages. The loop shows indexes from page*7 up to seven further, or to the end of the
		// list.
		int pages = (categories.size()+6)/7;
		for (int index = page*7; index < Math.min(categories.size(),page*7+7); index++) {
			String category = categories.get(index);
			// The translation key uses the category in lowercase with spaces turned into
			// underscores. index%7 gives the row, and rows are 25 pixels apart starting at y 38.
			screen.button("gui.cytavo.panel.category."+category.toLowerCase(Locale.ROOT).replace(' ','_'),
				48,38+index%7*25,160,20,() -> screen.push(new PanelInstrumentPage(screen,placement,category,null)));
		}
		Button previous = screen.button(Component.literal("<"),48,220,15,20,() -> {
			page--;
			screen.rebuild();
		});
		Button next = screen.button(Component.literal(">"),193,220,15,20,() -> {
			page++;
			screen.rebuild();
		});
		previous.active = page > 0;
		next.active = page+1 < pages;
	}

	@Override
	public void background(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick) {
		screen.base(graphics,ControlPanelScreen.BASE);
	}

	@Override
	public void foreground(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick) {
		Component title = Component.translatable("gui.cytavo.panel.choose_type");
		graphics.text(screen.fontRenderer(),title,screen.left()+128-screen.fontRenderer().width(title)/2,screen.top()+18,0xFF777777,false);
		graphics.text(screen.fontRenderer(),page+1+"/"+(ControlInstruments.CATEGORIES.size()+6)/7,screen.left()+118,screen.top()+226,0xFF777777,false);
	}
}
