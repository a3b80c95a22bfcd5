/*
 * A shield item tied to one CursedShieldKind, whose name and tooltip come only from its
 * translation key.
 */
package com.cytavo.items.weapon;

import com.hbm.util.TooltipStyle;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class CursedShieldItem extends ShieldItem {

	private final CursedShieldKind kind;

	public CursedShieldItem(Item.Properties properties,CursedShieldKind kind) {
		super(properties);
		this.kind = kind;
	}

	/**
	 * Ignores the stack, so every stack of this item shows the same translated name.
	 */
	@Override
	public Component getName(ItemStack stack) {
		return Component.translatable(getDescriptionId());
	}

	public CursedShieldKind kind() {
		return kind;
	}

	@Override
	public void appendHoverText(ItemStack stack,Item.TooltipContext context,TooltipDisplay display,Consumer<Component> output,TooltipFlag flag) {
		// The description comes from the key with ".desc" appended, split into tooltip lines by
		// TooltipStyle.lines.
		for (Component line : TooltipStyle.lines(Component.translatable(getDescriptionId() + ".desc")))
			output.accept(line);
	}
}
