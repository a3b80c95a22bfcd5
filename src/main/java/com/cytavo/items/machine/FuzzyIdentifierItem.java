/*
 * Stores what it learns in the FLUID_IDENTIFIER data component and reads it back with fluid. Two
 * entry points write it: learnFromMenu, for a tank shown in a menu, and useFirst, which runs ahead
 * of the block's use and asks offered what the clicked machine has. Both go through learn, which
 * only writes to fuzzy identifier stacks and skips empty or unchanged fluids. The duct behaviour
 * comes from FluidIdentifierItem.
 */
package com.cytavo.items.machine;

import com.hbm.api.fluidmk2.FluidFlushSender;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.items.ModDataComponents;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.items.machine.FluidIdentifierItem;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/**
 * A fluid identifier that learns its fluid instead of being set to one. It learns from the tank a
 * menu shows (right-click on a gauge with the identifier on the cursor) and from a machine it is
 * used on: a {@link FuzzyFluidProvider} gives its output fluid, a {@link FluidFlushSender} its
 * first sending tank's fluid. The learned fluid is the primary fluid of the FLUID_IDENTIFIER
 * component, so machines read it like any identifier; used on a duct it retypes it as HBM's does.
 */
public final class FuzzyIdentifierItem extends FluidIdentifierItem {
	public FuzzyIdentifierItem(Item.Properties properties) {
		super(properties);
	}

	/** The learned fluid; EMPTY until something has been learned. */
	public static Fluid fluid(ItemStack stack) {
		// A stack without the component falls back to FluidIdentifierData.EMPTY, so a reader never
		// has to handle a missing component.
		return stack.getOrDefault(ModDataComponents.FLUID_IDENTIFIER.get(), FluidIdentifierData.EMPTY).primary();
	}

	/**
	 * Sets the learned fluid on the stack when it is a fuzzy identifier. An empty or null fluid,
	 * or the fluid already learned, changes nothing and returns false. The previous fluid becomes
	 * the secondary one.
	 */
	private static boolean learn(ItemStack stack, @Nullable Fluid fluid) {
		// The instanceof check lets callers pass any carried stack; a stack of another item is
		// left unchanged.
		if (!(stack.getItem() instanceof FuzzyIdentifierItem) || fluid == null || fluid == Fluids.EMPTY) return false;
		FluidIdentifierData data = stack.getOrDefault(ModDataComponents.FLUID_IDENTIFIER.get(), FluidIdentifierData.EMPTY);
		if (data.primary() == fluid) return false;
		// Example: an identifier holding water that learns oil stores oil as primary and water as
		// secondary. Learning oil again returns false at the check above and keeps water as
		// secondary.
		stack.set(ModDataComponents.FLUID_IDENTIFIER.get(), new FluidIdentifierData(fluid, data.primary()));
		return true;
	}

	/**
	 * Learns a tank's fluid for a menu: the carried stack (the identifier on the cursor) takes the
	 * fluid, and the player is told which. Returns whether anything was learned.
	 */
	public static boolean learnFromMenu(Player player, ItemStack carried, @Nullable Fluid fluid) {
		// Spectators learn nothing, and the overlay message is sent only from the server side.
		if (player.isSpectator() || !learn(carried, fluid)) return false;
		if (!player.level().isClientSide())
			player.sendOverlayMessage(Component.translatable("item.cytavo.fuzzy_identifier.learned", NTMFluidProperties.getDisplayName(fluid)));
		return true;
	}

	/**
	 * Runs before the block's own use. On a machine that offers a fluid it learns that fluid and
	 * ends the use with SUCCESS, so the machine's menu does not open; anywhere else it passes, so
	 * the block (or the identifier's duct handling) goes ahead.
	 */
	public static InteractionResult useFirst(ItemStack stack, UseOnContext context) {
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		Fluid offered = offered(level, pos);
		if (offered == null) return InteractionResult.PASS;
		// Both sides find the same carrier; only the server writes the stack.
		if (level.isClientSide()) return InteractionResult.SUCCESS;
		Player player = context.getPlayer();
		// With no player in the context, the fluid is still learned, just without a message.
		if (player != null) learnFromMenu(player, stack, offered);
		else learn(stack, offered);
		return InteractionResult.SUCCESS;
	}

	/** NeoForge calls this before the block's use; Fabric goes through its use-block callback. */
	public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
		return useFirst(stack, context);
	}

	/** The fluid a machine at the position offers, or null when it offers none. */
	private static @Nullable Fluid offered(Level level, BlockPos pos) {
		// The output contract is asked first. A provider found here settles the answer, so a
		// provider offering nothing gives null and the sending tanks are not tried.
		FuzzyFluidProvider provider = FuzzyContracts.OUTPUT.at(level, pos);
		if (provider != null) {
			Fluid output = provider.fuzzyOutput();
			return output == null || output == Fluids.EMPTY ? null : output;
		}
		FluidFlushSender sender = FuzzyContracts.SENDING.at(level, pos);
		if (sender == null) return null;
		// The first sending tank with a real fluid wins, in the order getSendingTanks returns
		// them; empty tanks are skipped.
		for (FluidTankNTM tank : sender.getSendingTanks()) {
			Fluid type = tank.getFluid();
			if (type != null && type != Fluids.EMPTY) return type;
		}
		return null;
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		Fluid fluid = fluid(stack);
		// The tooltip has no default rows: one fluid-or-empty line, then the usage line, always.
		lines.accept(fluid == Fluids.EMPTY
				? Component.translatable("item.cytavo.fuzzy_identifier.empty").withStyle(ChatFormatting.GRAY)
				: Component.translatable("item.cytavo.fuzzy_identifier.fluid", NTMFluidProperties.getDisplayName(fluid)).withStyle(ChatFormatting.YELLOW));
		lines.accept(Component.translatable("item.cytavo.fuzzy_identifier.usage").withStyle(ChatFormatting.DARK_GRAY));
	}
}
