package com.cytavo.items.machine;

import com.hbm.handler.radio.RadioChannel;
import com.hbm.handler.radio.RadioSystem;
import com.hbm.items.CreativeContents;
import com.hbm.items.machine.upgrade.MachineUpgradeItem;
import com.hbm.util.TooltipStyle;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedItems;
import com.cytavo.packet.ControlUpgradePayload;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/** Control upgrade: holds a frequency, and {@link #cap} caps a machine by that frequency's radio-channel value. */
public final class ControlUpgradeItem extends MachineUpgradeItem {
	/** No cap: the lowest cap wins, and {@code MAX_VALUE} yields to any finite one. */
	public static final int NO_CAP = Integer.MAX_VALUE;

	public ControlUpgradeItem(Properties properties) {
		// No fixed tooltip lines are passed; appendHoverText writes all of them.
		super(properties, new Component[0]);
	}

	/** The frequency held on a control upgrade: empty until one is entered in its GUI. */
	public static String frequency(ItemStack stack) { return stack.getOrDefault(CursedDataComponents.FREQUENCY.get(), ""); }

	/**
	 * The strictest cap among the machine's control upgrades: the radio signal value of each upgrade's frequency, {@link #NO_CAP} when none is
	 * installed.
	 */
	public static int cap(Level level, Container container, int first, int last) {
		// With no control upgrade in range, the result stays NO_CAP.
		int cap = NO_CAP;
		// Both first and last are inclusive. If first > last, the loop is skipped and NO_CAP is
		// returned.
		for (int slot = first; slot <= last; slot++) {
			ItemStack stack = container.getItem(slot);
			// The lowest cap wins: upgrades reading 40 and 15 give 15. An empty frequency is still
			// read as a channel.
			if (stack.getItem() instanceof ControlUpgradeItem) cap = Math.min(cap, signal(level, frequency(stack)));
		}
		return cap;
	}

	/** The cap from a frequency's radio-channel value: non-numeric values and silent frequencies stop the machine outright. */
	private static int signal(Level level, String frequency) {
		RadioChannel channel = RadioSystem.read(level, frequency);
		// A channel that cannot be read gives 0, which stops the machine.
		if (channel == null) return 0;
		// parseInt does not trim, so " 12" gives 0, as does "abc". Negative values such as "-5"
		// clamp to 0.
		try { return Math.max(0, Integer.parseInt(channel.text())); }
		catch (NumberFormatException malformed) { return 0; }
	}

	/** Opens the client frequency editor; only works from the main hand. */
	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// Using the item from the off hand fails on both sides.
		if (hand != InteractionHand.MAIN_HAND) return InteractionResult.FAIL;
		// The screen is reached through a hook so that no client class is referenced here.
		if (level.isClientSide()) OPEN_SCREEN.accept(player.getMainHandItem());
		// Both sides return SUCCESS; only the client opens the screen.
		return InteractionResult.SUCCESS;
	}

	/** The client GUI hook, installed by the client initializer. */
	public static Consumer<ItemStack> OPEN_SCREEN = stack -> {};

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
		// Until a frequency is set, the argument is an empty string.
		tooltip.accept(Component.translatable(getDescriptionId() + ".freq", frequency(stack)));
		tooltip.accept(Component.empty());
		TooltipStyle.lines(Component.translatable(getDescriptionId() + ".desc")).forEach(tooltip);
	}

	/** Server-safe setup: the frequency-change packet plus the creative placement. */
	public static void register() {
		ControlUpgradePayload.register();
		CreativeContents.insertAfter(CreativeContents.Tab.CONTROL, Identifier.parse("cytavo:grenade_pink_cloud"), () -> new ItemStack(CursedItems.UPGRADE_CONTROL.get()));
	}
}
