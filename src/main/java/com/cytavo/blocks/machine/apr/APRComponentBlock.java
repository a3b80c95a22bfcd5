/*
 * One block with an eight-valued TYPE property stands for every APR structure part, so a part's
 * role is read from its state alone. Torch use goes through onToolUse: it checks that the target
 * is a plain hull, checks the cost with has, and only on the server removes the cost with take
 * before switching the state to an assembled hull. The client runs the same checks so that its
 * answer matches the server's, but it changes nothing. The look overlay is delegated to
 * APRComponentOverlay.
 */
package com.cytavo.blocks.machine.apr;

import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;
import com.hbm.interfaces.ToolInteractionHandler;
import com.hbm.interfaces.ToolType;
import com.hbm.inventory.recipes.ingredient.CountIngredient;
import com.cytavo.client.APRComponentOverlay;
import com.cytavo.items.CursedItems;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/// The APR structure blocks, one state per component type. A plain hull is welded into an
/// assembled hull with a torch, using up the assembly materials from the player's inventory.
public final class APRComponentBlock extends Block implements ToolInteractionHandler, LookOverlayProvider {
	/**
	 * The ordinals are the role bytes APRAssembly and the core's requirements use, so the order
	 * must stay: 0 support, 1 hull, 2 assembled hull, 3 and 4 the interchangeable platings, 5
	 * blades, 6 mechanical parts, 7 coil.
	 */
	public enum Type implements StringRepresentable {
		SUPPORT,
		HULL,
		HULL_ASSEMBLED,
		PLATING,
		PLATING_DARK,
		BLADES,
		MECHANICAL,
		COIL;

		@Override
		public String getSerializedName() {
			// The root locale keeps the serialized names stable under any system locale; for
			// example, HULL_ASSEMBLED always becomes hull_assembled.
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/** The component type; item stacks and APRComponentContent read it under the key "variant". */
	public static final EnumProperty<Type> TYPE = EnumProperty.create("variant", Type.class);

	public APRComponentBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// SUPPORT is ordinal 0, the first role.
		registerDefaultState(stateDefinition.any().setValue(TYPE, Type.SUPPORT));
	}

	/**
	 * What welding one hull block takes: the blanket a breached hull gives back.
	 */
	public static List<CountIngredient> assemblyCost() {
		// Builds a new immutable list on each call: one blanket per hull block welded.
		return List.of(new CountIngredient(Ingredient.of(CursedItems.BLANKET_MYSTICITE.get()), 1));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(TYPE);
	}

	/**
	 * A torch on a plain hull welds it into an assembled hull. The player must carry the whole
	 * assembly cost, which is taken on the server; players with infinite materials pay nothing.
	 */
	@Override
	public boolean onToolUse(Level level, Player player, BlockPos pos, @Nullable Direction side, Vec3 hit, ToolType tool) {
		BlockState state = level.getBlockState(pos);
		// Returning false tells the caller the use was not handled here. Any other tool, another
		// block's state, or a hull that is already assembled falls out at this point.
		if (tool != ToolType.TORCH || !state.is(this) || state.getValue(TYPE) != Type.HULL) return false;
		List<CountIngredient> cost = assemblyCost();
		// This runs on both sides, so a client whose player lacks the blanket also reports the use
		// as not handled.
		if (!player.hasInfiniteMaterials() && !has(player.getInventory(), cost)) return false;
		if (!level.isClientSide()) {
			// has confirmed the full cost earlier in this same call, so take can find every item
			// it needs.
			if (!player.hasInfiniteMaterials()) take(player.getInventory(), cost);
			level.setBlock(pos, state.setValue(TYPE, Type.HULL_ASSEMBLED), Block.UPDATE_ALL);
		}
		return true;
	}

	@Override
	public void buildLookOverlay(Level level, BlockPos pos, LookOverlay info) {
		APRComponentOverlay.build(level, pos, info);
	}

	private static boolean has(Inventory inventory, List<CountIngredient> cost) {
		for (CountIngredient material : cost) {
			int found = 0;
			for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
				ItemStack stack = inventory.getItem(slot);
				// Matching stacks are summed across all slots; for example, two slots holding one
				// blanket each give found 2.
				if (material.test(stack)) found += stack.getCount();
			}
			// One material that falls short fails the whole cost, even if the others are met.
			if (found < material.count()) return false;
		}
		return true;
	}

	private static void take(Inventory inventory, List<CountIngredient> cost) {
		for (CountIngredient material : cost) {
			int missing = material.count();
			// The loop stops once missing reaches 0. removeItem returns what it actually removed,
			// so a slot with fewer items empties and the loop carries on. For example, missing 3
			// with stacks of 2 and 5 takes 2, then 1.
			for (int slot = 0; slot < inventory.getContainerSize() && missing > 0; slot++) {
				ItemStack stack = inventory.getItem(slot);
				if (!material.test(stack)) continue;
				missing -= inventory.removeItem(slot, missing).getCount();
			}
		}
		// Marks the inventory changed once, after all removals.
		inventory.setChanged();
	}
}
