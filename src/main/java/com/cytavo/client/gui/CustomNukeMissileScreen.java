/*
 * Draws the warhead bay and, every frame, reads the yields again from whichever hand holds a
 * custom nuke missile, so the readouts follow the stack as the server rewrites it. The background
 * texture is drawn in extractBackground and all text in extractLabels, in panel-relative
 * coordinates. If neither hand holds a missile, only the titles are drawn.
 */
package com.cytavo.client.gui;

import com.hbm.explosion.assembly.ChargeYield;
import com.cytavo.inventory.container.CustomNukeMissileMenu;
import com.cytavo.items.weapon.CustomNukeMissileItem;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The custom nuke missile's warhead bay: the 3 by 3 charge slots over the player inventory, and
 * the warhead's yields by kind as the missile in hand now carries them. A missile whose conventional
 * yield is zero is unarmed, and the launch pad refuses it; the screen says so.
 */
public final class CustomNukeMissileScreen extends AbstractContainerScreen<CustomNukeMissileMenu> {
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/weapon/gui_missile_customnuke.png");
	/**
	 * The player is kept because the hands are checked again on every frame.
	 */
	private final Player player;

	public CustomNukeMissileScreen(CustomNukeMissileMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 166);
		// The 176 by 166 panel matches the region blitted from the sheet in extractBackground.
		player = inventory.player;
		// The player inventory starts at y 84.
		inventoryLabelY = 72;
	}

	/** The missile the menu was opened from, whose parts the server writes back on every change. */
	private @Nullable ItemStack missile() {
		// The main hand is checked first, so when both hands hold a missile the main hand's
		// warhead is shown.
		for (InteractionHand hand : InteractionHand.values()) {
			ItemStack stack = player.getItemInHand(hand);
			if (stack.getItem() instanceof CustomNukeMissileItem) return stack;
		}
		return null;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		graphics.text(font, title, 8, 6, 0xFF404040, false);
		graphics.text(font, playerInventoryTitle, 8, inventoryLabelY, 0xFF404040, false);
		ItemStack missile = missile();
		// With no missile in either hand, the yields and the unarmed warning are skipped.
		if (missile == null) return;
		ChargeYield warhead = CustomNukeMissileItem.warhead(missile);
		// These three arrays are read in parallel by index, and the loop runs over yields.length,
		// so keys and colors need the same length and order.
		float[] yields = {warhead.conventional(), warhead.nuclear(), warhead.thermonuclear(), warhead.antimatter(),
			warhead.fallout(), warhead.schrabidium(), warhead.antiMass()};
		String[] keys = {"conventional", "nuclear", "thermonuclear", "antimatter", "fallout", "schrabidium", "anti_mass"};
		int[] colors = {0xFFFF8800, 0xFF00AA00, 0xFF00AAAA, 0xFFAA00AA, 0xFFAAAA00, 0xFF00FFFF, 0xFFFF55FF};
		// Half-size readouts right of the 3 by 3 charge slots.
		for (int i = 0; i < yields.length; i++)
			NodeDraw.text(graphics, font, Component.translatable("gui.cytavo.missile_customnuke." + keys[i],
					String.format("%.1f", yields[i])), 118, 18 + i * 7, 0.5F, colors[i]);
		// Zero or negative conventional yield counts as unarmed, and the warning is drawn at (8,
		// 40) over the slot area.
		if (warhead.conventional() <= 0F)
			NodeDraw.text(graphics, font, Component.translatable("gui.cytavo.missile_customnuke.unarmed"), 8, 40, 0.5F, 0xFFAA0000);
	}
}
