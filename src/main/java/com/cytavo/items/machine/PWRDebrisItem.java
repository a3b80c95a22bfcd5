/*
 * Gives reactor debris a name and a tooltip that both depend on each stack's ORIGIN data
 * component. The item instance holds only the kind, the restorability flag and the translation key
 * fixed at construction. Because the per-stack state lives in the component, one registered debris
 * item can stand for fragments of any origin block. getName and appendHoverText each read the
 * component afresh on every call.
 */
package com.cytavo.items.machine;

import com.cytavo.blockentity.machine.pwr.PWRDebrisKind;
import com.cytavo.blockentity.machine.pwr.PWRDebrisOrigin;
import com.cytavo.items.CursedDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A fragment of a destroyed reactor block. The ORIGIN component records the block it came from;
 * the name is the translation key given at registration, with the origin block's name as its
 * argument. Restorable fragments (canRestore) go back together nine to one.
 */
public final class PWRDebrisItem extends Item {
	public final PWRDebrisKind kind;
	public final boolean canRestore;
	/**
	 * The translation key for the display name, fixed at registration; getName passes the origin
	 * block's name into it as an argument when there is one.
	 */
	private final String name;

	public PWRDebrisItem(Item.Properties properties, PWRDebrisKind kind, boolean canRestore, String name) {
		super(properties);
		this.kind = kind;
		this.canRestore = canRestore;
		this.name = name;
	}

	@Override
	public Component getName(ItemStack stack) {
		PWRDebrisOrigin origin = stack.get(CursedDataComponents.ORIGIN.get());
		// Without an origin the key is used alone.
		return origin == null ? Component.translatable(name) : Component.translatable(name, origin.state().getBlock().getName());
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		PWRDebrisOrigin origin = stack.get(CursedDataComponents.ORIGIN.get());
		// The grey origin line appears only on stacks that carry the component; a stack without
		// one shows just the restorability line.
		if (origin != null)
			lines.accept(Component.translatable("item.lwrdebris.origin", origin.state().getBlock().getName()).withStyle(ChatFormatting.GRAY));
		// canRestore picks both the key and the colour, green for restorable and dark grey for
		// unrestorable, and this line is always added.
		lines.accept(Component.translatable(canRestore ? "item.lwrdebris.restorable" : "item.lwrdebris.unrestorable")
				.withStyle(canRestore ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
	}
}
