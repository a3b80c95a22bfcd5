/*
 * Keeps a missile's warhead entirely on the stack. contents reads the CONTAINER component into a
 * nine-slot list, and its overload writes a list back. part classifies a single stack against the
 * PARTS table, and warhead folds every slot into one seven-field ChargeYield. The tooltip runs the
 * same sum on every build, so it always reflects what is stored on the stack. Yields grow linearly
 * with item count; nothing here caps or scales them.
 */
package com.cytavo.items.weapon;

import com.hbm.explosion.assembly.ChargeYield;
import com.hbm.inventory.material.MaterialShape;
import com.hbm.items.ModItems;
import com.hbm.items.machine.DepletedFuelItem;
import com.cytavo.inventory.container.CustomNukeMissileMenu;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.jspecify.annotations.Nullable;

/**
 * The custom nuke missile. Its warhead is the charge parts loaded into the missile's own slots
 * (the CONTAINER component), edited through {@link CustomNukeMissileMenu} by using the missile in
 * the main hand. {@link #warhead} sums the parts into the yields the launch platform arms the
 * missile with; a missile without conventional yield is refused at launch.
 */
public final class CustomNukeMissileItem extends Item {
	/** Warhead slots of one missile. */
	public static final int SLOTS = 9;

	/** What one item of a charge part adds to the warhead. */
	private record Part(Predicate<ItemStack> matches, ChargeYield yield) {}

	/**
	 * The first matching part counts; an item matching none is not a charge part. Order:
	 * conventional, nuclear, thermonuclear, antimatter, fallout, schrabidium, anti-mass.
	 */
	private static final List<Part> PARTS = List.of(
		new Part(stack -> stack.is(Items.GUNPOWDER), new ChargeYield(0.8F, 0, 0, 0, 0, 0, 0)),
		new Part(stack -> stack.is(Blocks.TNT.asItem()), new ChargeYield(4F, 0, 0, 0, 0, 0, 0)),
		new Part(stack -> stack.is(MaterialShape.NUGGET.tag("uranium235")), new ChargeYield(0, 1.5F, 0, 0, 0, 0, 0)),
		new Part(stack -> stack.is(MaterialShape.INGOT.tag("uranium235")), new ChargeYield(0, 15F, 0, 0, 0, 0, 0)),
		new Part(stack -> stack.is(MaterialShape.NUGGET.tag("plutonium239")), new ChargeYield(0, 2.5F, 0, 0, 0, 0, 0)),
		new Part(stack -> stack.is(MaterialShape.INGOT.tag("plutonium239")), new ChargeYield(0, 25F, 0, 0, 0, 0, 0)),
		new Part(stack -> stack.is(MaterialShape.INGOT.tag("lithium")), new ChargeYield(0, 0, 5F, 0, 0, 0, 0)),
		new Part(stack -> stack.is(ModItems.CELL_ANTI_SCHRABIDIUM.get()), new ChargeYield(0, 0, 0, 15F, 0, 0, 0)),
		new Part(stack -> stack.getItem() instanceof DepletedFuelItem, new ChargeYield(0, 0, 0, 0, 2F, 0, 0)),
		new Part(stack -> stack.is(MaterialShape.INGOT.tag("schrabidium")), new ChargeYield(0, 0, 0, 0, 0, 15F, 0)),
		new Part(stack -> stack.is(MaterialShape.NUGGET.tag("schrabidium")), new ChargeYield(0, 0, 0, 0, 0, 1.5F, 0)),
		new Part(stack -> stack.is(MaterialShape.INGOT.tag("euphemium")), new ChargeYield(0, 0, 0, 0, 0, 0, 1F))
	);

	public CustomNukeMissileItem(Item.Properties properties) {
		super(properties);
	}

	/** What one item of the stack adds to a warhead, or null when it is no charge part. */
	public static @Nullable ChargeYield part(ItemStack stack) {
		// Empty slots give null at once, so warhead skips them without walking the table.
		if (stack.isEmpty()) return null;
		// The first entry whose predicate accepts the stack decides its yield; each entry fills
		// exactly one of the seven fields.
		for (Part part : PARTS)
			if (part.matches().test(stack)) return part.yield();
		// Any item matching no entry, such as dirt, adds nothing; it stays in its slot and is
		// skipped by warhead.
		return null;
	}

	/** The missile's loaded parts, one stack per slot. */
	public static NonNullList<ItemStack> contents(ItemStack missile) {
		// Starting from nine EMPTY stacks means that stored contents shorter than SLOTS leave the
		// remaining slots empty rather than null.
		NonNullList<ItemStack> slots = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
		// A missile without the component reads as all slots empty through
		// ItemContainerContents.EMPTY.
		missile.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(slots);
		return slots;
	}

	/** Stores the parts on the missile. */
	public static void contents(ItemStack missile, List<ItemStack> slots) {
		// The whole component is replaced by the given list; nothing is merged with what was
		// stored before.
		missile.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(slots));
	}

	/** The summed yields of every loaded part, each counted once per item. */
	public static ChargeYield warhead(ItemStack missile) {
		// Index order matches ChargeYield's constructor: conventional, nuclear, thermonuclear,
		// antimatter, fallout, schrabidium, anti-mass.
		float[] sum = new float[7];
		for (ItemStack stack : contents(missile)) {
			// The yield is looked up once per slot, from the slot's first item, and then scaled by
			// the count.
			ChargeYield part = part(stack);
			if (part == null) continue;
			// Example: 2 TNT and 10 gunpowder give 2 × 4 + 10 × 0.8 = 16 conventional, and 3
			// uranium-235 ingots add 3 × 15 = 45 nuclear.
			int count = stack.getCount();
			// All sums are float, so a field holds any non-negative total the counts produce, with
			// float rounding.
			sum[0] += part.conventional() * count;
			sum[1] += part.nuclear() * count;
			sum[2] += part.thermonuclear() * count;
			sum[3] += part.antimatter() * count;
			sum[4] += part.fallout() * count;
			sum[5] += part.schrabidium() * count;
			sum[6] += part.antiMass() * count;
		}
		// A missile with nothing loaded returns all seven fields as zero.
		return new ChargeYield(sum[0], sum[1], sum[2], sum[3], sum[4], sum[5], sum[6]);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// The menu is bound to the main-hand missile.
		if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
		// The held stack itself is handed to the menu constructor.
		ItemStack missile = player.getItemInHand(hand);
		// Only a non-spectating server player gets the menu; the client returns SUCCESS without
		// opening anything.
		if (player instanceof ServerPlayer server && !server.isSpectator())
			server.openMenu(new SimpleMenuProvider((id, inventory, menuPlayer) -> new CustomNukeMissileMenu(id, inventory, missile), getName(missile)));
		// Success is reported on both sides, even when no menu was opened.
		return InteractionResult.SUCCESS;
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		// The warhead is recomputed from the component on every tooltip build.
		ChargeYield yield = warhead(stack);
		line(lines, "conventional", yield.conventional(), ChatFormatting.YELLOW);
		line(lines, "nuclear", yield.nuclear(), ChatFormatting.GREEN);
		line(lines, "thermonuclear", yield.thermonuclear(), ChatFormatting.AQUA);
		line(lines, "antimatter", yield.antimatter(), ChatFormatting.DARK_RED);
		line(lines, "fallout", yield.fallout(), ChatFormatting.DARK_GREEN);
		line(lines, "schrabidium", yield.schrabidium(), ChatFormatting.LIGHT_PURPLE);
		line(lines, "antimass", yield.antiMass(), ChatFormatting.DARK_PURPLE);
		// Zero conventional yield marks the missile unarmed whatever the other fields hold; for
		// example, 15 nuclear with no gunpowder or TNT still shows the red line.
		if (yield.conventional() <= 0)
			lines.accept(Component.translatable("desc.cytavo.missile_customnuke.unarmed").withStyle(ChatFormatting.RED));
	}

	/** Only yields above zero are listed. */
	private static void line(Consumer<Component> lines, String kind, float value, ChatFormatting color) {
		// Zero fields print nothing. A value is formatted to one decimal with the root locale, so
		// 16 prints as "16.0" with a dot whatever the system locale.
		if (value > 0)
			lines.accept(Component.translatable("desc.cytavo.missile_customnuke." + kind, String.format(java.util.Locale.ROOT, "%.1f", value)).withStyle(color));
	}
}
