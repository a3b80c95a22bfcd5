/*
 * Runs the furnace's server tick. Pellets in slots 3-8 set the base power, and an optional fuel
 * rod in slot 9 can add to it or destroy the machine. That power is added to progress until a
 * two-input recipe completes. canProcess gates both the rod bonus and progress, and process relies
 * on being reached only after canProcess returned true in the same tick. progress and rtgPower
 * change only through the generated setters, which mark sync unit 0 so that both ints reach
 * clients.
 */
package com.cytavo.blockentity.machine;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.items.machine.RtgFuelHandler;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.platform.Platform;
import com.hbm.util.TickPhase;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.RTGBlastFurnaceBlock;
import com.cytavo.inventory.container.RTGBlastFurnaceMenu;
import com.cytavo.inventory.recipes.RTGBlastFurnaceRecipe;
import com.cytavo.inventory.recipes.RTGBlastFurnaceRecipes;
import com.cytavo.items.machine.CytavoFuelItem;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The RTG-heated blast furnace: a 10-slot layout (input 0/1, output 2, pellets 3-8, fuel rod 9) over the
 * recipes in {@link RTGBlastFurnaceRecipes}. Progress advances by the summed RTG power each tick and a
 * recipe completes at {@link #WORK}.
 */
public final class RTGBlastFurnaceBlockEntity extends MachineBlockEntity implements MenuProvider, SyncUnitSchema {
	public static final int WORK = 2400;
	public static final int MAX_RTG_POWER = 6000;

	private static final int[] INPUT = { 0, 1 };
	private static final int[] OUTPUT = { 2 };
	private static final int[] PELLETS = { 3, 4, 5, 6, 7, 8 };

	public int progress;
	public int rtgPower;

	public RTGBlastFurnaceBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.MACHINE_DIFURNACE_RTG.get(), pos, state, 10);
	}

	/**
	 * prog and pow snapshot the values at the start of the tick, so markChanged fires only when
	 * something actually changed by the end.
	 */
	public void tickServer() {
		int prog = progress;
		int pow = rtgPower;

		// The 6000 cap applies only to pellet power; the rod bonus added later can push rtgPower
		// above MAX_RTG_POWER.
		hbm$syncSet$RTGBlastFurnaceBlockEntity$rtgPower(Math.min(
				RtgFuelHandler.current().tickPellets(this, PELLETS), MAX_RTG_POWER));

		ItemStack stack = getItem(9);
		if (stack.getItem() instanceof CytavoFuelItem fuel) {
			var state = CytavoFuelItem.data(stack);
			// Both failure branches destroy the block and return at once, skipping the rest of the
			// tick. A nuclear rod detonates as its own fuel, while spillage detonates as the most
			// damaging fuel found by select.
			if (state.nuclear()) {
				RTGHeaterFailures.removeAndDetonate(this, fuel.definition, true);
				return;
			}
			if (state.spillage() > 100) {
				RTGHeaterFailures.removeAndDetonate(this, RTGHeaterFailures.select(this), false);
				return;
			}
			ItemStack before = stack.copy();
			if (canProcess()) {
				// Bonus is floor((heat/250)^0.54 * 15). For example, heat 250 gives 15, and heat
				// 1000 gives 4^0.54 ≈ 2.11, so floor(31.7) = 31.
				hbm$syncSet$RTGBlastFurnaceBlockEntity$rtgPower(rtgPower + (int) Math.floor(Math.pow(state.heat() / 250D, 0.54D) * 15));
				// The rod is heated at double its flux only while a recipe can run; otherwise it
				// still ticks with zero flux.
				fuel.heat(stack, fuel.flux(stack) * 2D, 0, 0, 0, 0, 1);
				ItemStack decayed = fuel.decayProduct(stack);
				// A non-empty decay product replaces the rod. Otherwise the stack, changed in
				// place, is written back through setItem, whose identity check lets the same
				// instance through.
				if (!decayed.isEmpty()) setItem(9, decayed);
				else if (!ItemStack.matches(before, stack)) setItem(9, stack);
			} else {
				fuel.heat(stack, 0, 0, 0, 0, 0, 1);
				if (!ItemStack.matches(before, stack))
					setItem(9, stack);
			}
		}

		// Any tick without power or a valid recipe resets progress to 0, so partial work is lost.
		// For example, at 600 power a recipe takes 4 ticks; any excess over WORK is discarded.
		if (rtgPower > 0 && canProcess()) {
			hbm$syncSet$RTGBlastFurnaceBlockEntity$progress(progress + rtgPower);
			if (progress >= WORK) {
				process();
				hbm$syncSet$RTGBlastFurnaceBlockEntity$progress(0);
			}
		} else
			hbm$syncSet$RTGBlastFurnaceBlockEntity$progress(0);

		// Flag 2 sends the new LIT state to clients without notifying neighbours.
		boolean lit = progress > 0 || (canProcess() && rtgPower > 0);
		if(getBlockState().getValue(RTGBlastFurnaceBlock.LIT) != lit)
			level.setBlock(worldPosition, getBlockState().setValue(RTGBlastFurnaceBlock.LIT, lit), 2);

		if (progress != prog || rtgPower != pow) markChanged();
		if (TickPhase.every(this, 10))
			networkPackNTTracking();
	}

	public boolean canProcess() {
		if (getItem(0).isEmpty() || getItem(1).isEmpty())
			return false;
		// A rod in slot 9 satisfies the power requirement even when the pellets give nothing,
		// because its bonus is only added after this check.
		if (!(getItem(9).getItem() instanceof CytavoFuelItem) && rtgPower <= 0)
			return false;
		RTGBlastFurnaceRecipe recipe = RTGBlastFurnaceRecipes.INSTANCE.find(getItem(0), getItem(1));
		if (recipe == null || !recipe.hasAmounts(getItem(0), getItem(1)))
			return false;
		ItemStack result = recipe.result();
		ItemStack output = getItem(2);
		// Output must be empty, or hold the same item with the same components, and still have
		// room for the full result count.
		return (output.isEmpty() || ItemStack.isSameItemSameComponents(output, result))
				&& output.getCount() + result.getCount() <= this.getMaxStackSize(result);
	}

	private void process() {
		// The recipe is looked up again and not null-checked, which relies on canProcess having
		// just succeeded. Both costs are read before either input is removed.
		RTGBlastFurnaceRecipe recipe = RTGBlastFurnaceRecipes.INSTANCE.find(getItem(0), getItem(1));
		int firstCost = recipe.cost0(getItem(0), getItem(1));
		int secondCost = recipe.cost1(getItem(0), getItem(1));
		ItemStack result = recipe.result().copy();
		result.grow(getItem(2).getCount());
		setItem(2, result);
		removeItem(0, firstCost);
		removeItem(1, secondCost);
	}

	@Override
	public int[] getSlotsForFace(Direction side) {
		// The top face feeds the inputs, the bottom face extracts output, and the sides reach the
		// pellets. Slot 9 is reachable from no face.
		return side == Direction.DOWN ? OUTPUT : side == Direction.UP ? INPUT : PELLETS;
	}

	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		return slot >= 0 && slot < 10 && slot != 2 && Platform.canFitInsideContainerItems(stack);
	}

	@Override
	public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
		// Through a face, an input slot refuses an item already held in the other input slot, so
		// automation cannot fill both inputs with the same item.
		return canPlaceItem(slot, stack) && (slot > 1 || !getItem(1 - slot).is(stack.getItem()));
	}

	@Override
	public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
		return slot == 2;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		// Nested containers are rejected with an exception rather than silently dropped.
		if (!stack.isEmpty() && !Platform.canFitInsideContainerItems(stack))
			throw new IllegalArgumentException("Nested container in RTG blast furnace");
		stack.limitSize(this.getMaxStackSize(stack));
		ItemStack old = getItem(slot);
		// An equal but distinct stack is skipped, so no needless change notification is sent. The
		// same instance always passes, because it may have been changed in place.
		if (old == stack || !ItemStack.matches(old, stack))
			super.setItem(slot, stack);
	}

	@Override
	protected Component getDefaultName() {
		return Component.translatable("container.diFurnaceRTG");
	}

	@Override
	public Component getDisplayName() {
		return getName();
	}

	@Override
	public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
		return new RTGBlastFurnaceMenu(id, playerInv, this);
	}

	@Override
	public long syncUnitMask() {
		return super.syncUnitMask() | 1L;
	}

	@Override
	public void writeSyncUnit(int unit, ByteBuf buf) {
		// Unit 0 carries progress then rtgPower, and readSyncUnit must read them in that order.
		if (unit == 0) {
			buf.writeInt(progress);
			buf.writeInt(rtgPower);
		}
		else super.writeSyncUnit(unit, buf);
	}

	@Override
	public void readSyncUnit(int unit, ByteBuf buf) {
		if (unit == 0) {
			hbm$syncSet$RTGBlastFurnaceBlockEntity$progress(buf.readInt());
			hbm$syncSet$RTGBlastFurnaceBlockEntity$rtgPower(buf.readInt());
		}
		else super.readSyncUnit(unit, buf);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		hbm$syncSet$RTGBlastFurnaceBlockEntity$progress(input.getIntOr("progress", 0));
		hbm$syncSet$RTGBlastFurnaceBlockEntity$rtgPower(input.getIntOr("rtgPower", 0));
		// Validation runs after the inventory loads, so a saved nested container aborts loading.
		for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty() && !Platform.canFitInsideContainerItems(getItem(i)))
			throw new IllegalArgumentException("Nested container in saved RTG blast furnace");
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("progress", progress);
		output.putInt("rtgPower", rtgPower);
	}

	public final void hbm$syncSet$RTGBlastFurnaceBlockEntity$progress(int next) {
		if (progress != next) {
			progress = next;
			syncUnitsChanged(3, 1L);
		}
	}

	public final void hbm$syncSet$RTGBlastFurnaceBlockEntity$rtgPower(int next) {
		if (rtgPower != next) {
			rtgPower = next;
			syncUnitsChanged(3, 1L);
		}
	}

}
