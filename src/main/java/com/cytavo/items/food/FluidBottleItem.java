package com.cytavo.items.food;

import com.hbm.client.ModifierKeys;
import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluidProperty;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.trait.FluidTrait;
import com.hbm.inventory.fluid.trait.FluidTraitRegistry;
import com.hbm.inventory.fluid.trait.FluidTraitSimple;
import com.hbm.items.ModDataComponents;
import com.hbm.items.machine.FluidContainerItem;
import com.hbm.util.TooltipStyle;
import com.cytavo.items.CursedItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/**
 * A generic drinkable fluid bottle for any bottleable {@link NTMFluidProperty fluid}.
 * <p>
 * The fluid is the {@link FluidStackNTM} {@link ModDataComponents#FLUID_CONTENT} component on the stack, read via {@link #fluid} (an empty stack is the
 * placeholder). {@link #holds} is {@link #eligible eligibility} plus the {@link #BOTTLEABLE tag}.
 */
public final class FluidBottleItem extends Item implements FluidContainerItem {
	/** Fixed volume of a filled bottle. */
	public static final int CAPACITY = 333;
	/** Path prefix of the per-fluid overlay sprites in the cytavo namespace. */
	public static final String OVERLAY_PREFIX = "item/ntmfbottle/";
	public static final Identifier OVERLAY_SOURCE = Identifier.fromNamespaceAndPath("cytavo", "fluid_bottle_overlay");

	public FluidBottleItem(Properties properties) { super(properties); }

	/** Fluids that may be bottled. */
	public static final TagKey<Fluid> BOTTLEABLE = TagKey.create(Registries.FLUID, Identifier.fromNamespaceAndPath("cytavo", "bottleable"));
	/** Whether {@code fluid} can be bottled: {@link #BOTTLEABLE} and {@link #eligible eligible}. */
	public static boolean holds(@Nullable Fluid fluid) { return eligible(fluid) && fluid.defaultFluidState().is(BOTTLEABLE); }
	/**
	 * A fluid is eligible when it is an NTM fluid, not water, mercury or XP juice, and neither antimatter nor gaseous.
	 */
	public static boolean eligible(@Nullable Fluid fluid) {
		// holds tests the tag on fluid only after this returns true, so the NTM ownership check
		// must stay first.
		if (!NTMFluidProperties.isOwn(fluid)) return false;
		// Water, mercury and XP juice are refused by identity, so they stay unbottleable even if
		// tagged bottleable.
		if (fluid == NTMFluids.WATER || fluid == NTMFluids.MERCURY || fluid == NTMFluids.XPJUICE) return false;
		// Antimatter and gaseous fluids are refused by trait, so every fluid carrying either trait
		// is covered without being listed.
		return !NTMFluidProperties.hasTrait(fluid, FluidTraitSimple.FT_Amat.class) && !NTMFluidProperties.hasTrait(fluid, FluidTraitSimple.FT_Gaseous.class);
	}

	/** The held fluid. An empty type is the placeholder. */
	public static Fluid fluid(final ItemStack stack) { return stack.getOrDefault(ModDataComponents.FLUID_CONTENT.get(), EMPTY_CONTENT).type(); }
	/** A filled bottle of {@code fluid} at full {@link #CAPACITY}. */
	public static ItemStack of(final Fluid fluid) {
		// Neither holds nor eligible is checked here; any fluid is stored at the full CAPACITY.
		ItemStack stack = new ItemStack(CursedItems.NTMFBOTTLE.get());
		stack.set(ModDataComponents.FLUID_CONTENT.get(), new FluidStackNTM(fluid, CAPACITY));
		return stack;
	}

	/** The overlay sprite id for {@code fluid}: {@link #OVERLAY_PREFIX} plus the fluid sprite's namespace and path. */
	public static Identifier overlay(final Fluid fluid) {
		// A sprite id ns:path becomes cytavo:item/ntmfbottle/ns/path, so each overlay keeps the
		// sprite's namespace as a directory.
		Identifier sprite = NTMFluids.sprite(fluid, "", "");
		return Identifier.fromNamespaceAndPath("cytavo", OVERLAY_PREFIX + sprite.getNamespace() + "/" + sprite.getPath());
	}

	@Override public int capacity(ItemStack stack) { return CAPACITY; }
	@Override public FluidStackNTM getContent(ItemStack stack) { return stack.getOrDefault(ModDataComponents.FLUID_CONTENT.get(), EMPTY_CONTENT); }
	@Override public void setContent(ItemStack stack, FluidStackNTM content) {
		// Any positive amount is stored as CAPACITY, so a bottle is only ever full or has no
		// component. Null, empty-type and zero or negative content all clear it.
		if (content != null && content.type() != Fluids.EMPTY && content.amount() > 0) stack.set(ModDataComponents.FLUID_CONTENT.get(), new FluidStackNTM(content.type(), CAPACITY));
		else stack.remove(ModDataComponents.FLUID_CONTENT.get());
	}
	/** Emptying a bottle always yields a plain {@link Items#GLASS_BOTTLE}. */
	@Override public ItemStack emptyContainer(ItemStack stack) { return new ItemStack(Items.GLASS_BOTTLE); }

	// Bottles are never filled through this interface; only a full bottle drains, and only as a whole, unpressurized.
	@Override public int fill(ItemStack stack, Fluid type, int amount, int pressure) { return 0; }
	@Override public int drain(ItemStack stack, Fluid type, int amount, int pressure) {
		FluidStackNTM held = getContent(stack);
		// All or nothing at zero pressure: a request of 500 on a full bottle returns 333, and a
		// request of 200 returns 0.
		if (held.type() == Fluids.EMPTY || held.type() != type || held.amount() != CAPACITY || pressure != 0 || amount < CAPACITY) return 0;
		return CAPACITY;
	}
	/**
	 * Uses holds, so both eligibility and the bottleable tag apply.
	 */
	@Override public boolean canStore(Fluid type) { return holds(type); }

	/** Viscous fluids ({@link FluidTraitSimple.FT_Viscous}) take 96 ticks to drink; everything else uses the default duration. */
	@Override public int getUseDuration(ItemStack stack, LivingEntity user) {
		// 96 ticks is about 4.8 seconds at 20 ticks per second.
		return NTMFluidProperties.hasTrait(fluid(stack), FluidTraitSimple.FT_Viscous.class) ? 96 : super.getUseDuration(stack, user);
	}

	/** Finishing the use hands the fluid to {@link CursedFluidBottles#drink} on the server. */
	@Override public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
		// The drink effect runs only on the server; super still runs on both sides.
		if (level instanceof ServerLevel server) CursedFluidBottles.drink(server, user, fluid(stack));
		return super.finishUsingItem(stack, level, user);
	}

	/** The item name with the held fluid's display name as argument. */
	@Override public Component getName(ItemStack stack) {
		// The placeholder empty fluid is passed too, giving whatever display name
		// NTMFluidProperties returns for it.
		return Component.translatable(getDescriptionId(), NTMFluidProperties.getDisplayName(fluid(stack)));
	}
	@Override public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltip, Consumer<Component> lines, TooltipFlag flag) {
		NTMFluidProperty property = NTMFluidProperties.get(fluid(stack));
		// A fluid without properties gets no tooltip lines at all, not even the hold-for-details
		// hint.
		if (property == null) return;
		// Temperature and trait details on the client while the detail key is held, otherwise the hint to hold it.
		if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT && ModifierKeys.detailsHeld()) {
			int temperature = property.temperature();
			// 20 °C prints nothing, and so does 0 °C, since it is neither below nor above zero.
			// For example, -10 prints in blue and 100 prints in red.
			if (temperature != 20) {
				if (temperature < 0) lines.accept(Component.literal(temperature + "°C").withStyle(ChatFormatting.BLUE));
				if (temperature > 0) lines.accept(Component.literal(temperature + "°C").withStyle(ChatFormatting.RED));
			}
			// Lines follow FluidTraitRegistry.kinds() order, with each trait's summary directly
			// before its details.
			List<Component> info = new ArrayList<>();
			for (Class<? extends FluidTrait> type : FluidTraitRegistry.kinds()) {
				FluidTrait trait = property.getTrait(type);
				if (trait == null) continue;
				trait.describe(info::add);
				trait.describeDetails(info::add);
			}
			info.forEach(lines);
		} else {
			lines.accept(TooltipStyle.holdDetails());
		}
	}
}
