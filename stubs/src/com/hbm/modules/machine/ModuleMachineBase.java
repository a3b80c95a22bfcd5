// Stand-in for the host mod (com.hbm): com.hbm.modules.machine.ModuleMachineBase, written from the addon's callers.
package com.hbm.modules.machine;

import java.util.concurrent.ThreadLocalRandom;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.inventory.recipes.ingredient.CountIngredient;
import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.inventory.recipes.loader.GenericRecipes;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The recipe processing of a machine: the selected recipe of a table (by name) runs on the machine's
 * input / output slots and tanks and its battery. {@link #update} checks the recipe ({@link #canProcess})
 * and advances {@link #progress} (0..1) by speed / duration each tick, using power x recipe power;
 * at 1 the inputs are used and the outputs made ({@link #craft}). {@link #markDirty} says the
 * machine's contents changed this tick, {@link #didProcess} that it worked.
 */
public class ModuleMachineBase {
    /** The recipe the machine's contents can run now. */
    public static class Match {
        public final GenericRecipe recipe;

        public Match(GenericRecipe recipe) {
            this.recipe = recipe;
        }
    }

    public final int index;
    protected final EnergyHandler battery;
    protected final GenericRecipes<?, ?> table;
    protected final Container inventory;
    protected final int[] inputSlots;
    protected final int[] outputSlots;
    protected final FluidTankNTM[] inputTanks;
    protected final FluidTankNTM[] outputTanks;
    public double progress;
    public boolean markDirty;
    public boolean didProcess;
    /** Restricted machines work at a quarter of the speed. */
    public boolean restrictedMode;
    protected String recipe = "";

    public ModuleMachineBase(int index, EnergyHandler battery, GenericRecipes<?, ?> table, Container inventory,
                             int[] inputSlots, int[] outputSlots, FluidTankNTM[] inputTanks, FluidTankNTM[] outputTanks) {
        this.index = index;
        this.battery = battery;
        this.table = table;
        this.inventory = inventory;
        this.inputSlots = inputSlots;
        this.outputSlots = outputSlots;
        this.inputTanks = inputTanks;
        this.outputTanks = outputTanks;
    }

    public EnergyHandler battery() {
        return battery;
    }

    public @Nullable GenericRecipe getRecipe() {
        return recipe.isEmpty() ? null : table.get(recipe);
    }

    public String getRecipeName() {
        return recipe;
    }

    /** Selects the recipe by name: progress restarts and the tanks take the recipe's fluids. */
    public void setRecipe(String name) {
        recipe = name;
        progress = 0;
        setupTanks(getRecipe());
        markDirty = true;
    }

    /** Sets the tanks to the recipe's fluids (tanks of another fluid are emptied). */
    public void setupTanks(@Nullable GenericRecipe recipe) {
        if (recipe == null) return;
        for (int i = 0; i < inputTanks.length && i < recipe.inputFluid.length; i++) inputTanks[i].setTankType(recipe.inputFluid[i].type());
        for (int i = 0; i < outputTanks.length && i < recipe.outputFluid.length; i++) outputTanks[i].setTankType(recipe.outputFluid[i].type());
    }

    /** One tick: speed is the progress multiplier, power the power multiplier; ready says the machine may work. */
    public void update(double speed, double power, boolean ready, ItemStack blueprint) {
        markDirty = false;
        didProcess = false;
        GenericRecipe selected = getRecipe();
        Match match = ready && selected != null ? canProcess(selected, power) : null;
        if (match == null) {
            if (progress != 0) hbm$syncSet$ModuleMachineBase$progress(0);
            return;
        }
        process(match, speed, power);
        didProcess = true;
    }

    /** The match if the machine holds the recipe's inputs, room for its outputs and the power. */
    public @Nullable Match canProcess(@Nullable GenericRecipe recipe, double power) {
        if (recipe == null) return null;
        if (battery.getPower() < consumption(recipe, power)) return null;
        for (int i = 0; i < recipe.inputItem.length; i++) {
            if (i >= inputSlots.length) return null;
            CountIngredient input = recipe.inputItem[i];
            if (!input.matchesItem(inventory.getItem(inputSlots[i]))) return null;
        }
        for (int i = 0; i < recipe.inputFluid.length; i++) {
            FluidStackNTM input = recipe.inputFluid[i];
            if (i >= inputTanks.length || inputTanks[i].getTankType() != input.type() || inputTanks[i].getFill() < input.amount()) return null;
        }
        WeightedList<ItemStack>[] outputs = recipe.outputItems();
        for (int i = 0; i < outputs.length; i++) {
            if (i >= outputSlots.length) return null;
            ItemStack present = inventory.getItem(outputSlots[i]);
            for (Weighted<ItemStack> entry : outputs[i].unwrap()) {
                ItemStack made = entry.value();
                if (!present.isEmpty() && (!ItemStack.isSameItemSameComponents(present, made)
                        || present.getCount() + made.getCount() > present.getMaxStackSize())) return null;
            }
        }
        for (int i = 0; i < recipe.outputFluid.length; i++) {
            FluidStackNTM output = recipe.outputFluid[i];
            if (i >= outputTanks.length || outputTanks[i].getTankType() != output.type()
                    || outputTanks[i].getFill() + output.amount() > outputTanks[i].getMaxFill()) return null;
        }
        return new Match(recipe);
    }

    /** Power used per tick of the recipe. */
    public long consumption(GenericRecipe recipe, double power) {
        return (long) (recipe.power * power);
    }

    public void process(Match match, double speed, double power) {
        GenericRecipe recipe = match.recipe;
        battery.setPower(battery.getPower() - consumption(recipe, power));
        double step = (restrictedMode ? speed / 4 : speed) / Math.max(1, recipe.duration);
        hbm$syncSet$ModuleMachineBase$progress(progress + step);
        if (progress >= 1.0) {
            craft(match);
            hbm$syncSet$ModuleMachineBase$progress(0);
        }
    }

    protected void craft(Match match) {
        consumeInput(match);
        produceOutput(match);
        markDirty = true;
    }

    protected void consumeInput(Match match) {
        GenericRecipe recipe = match.recipe;
        for (int i = 0; i < recipe.inputItem.length; i++) inventory.removeItem(inputSlots[i], recipe.inputItem[i].count());
        for (int i = 0; i < recipe.inputFluid.length; i++) inputTanks[i].setFill(inputTanks[i].getFill() - recipe.inputFluid[i].amount());
    }

    protected void produceOutput(Match match) {
        GenericRecipe recipe = match.recipe;
        WeightedList<ItemStack>[] outputs = recipe.outputItems();
        for (int i = 0; i < outputs.length; i++) {
            ItemStack made = pick(outputs[i]);
            if (made.isEmpty()) continue;
            ItemStack present = inventory.getItem(outputSlots[i]);
            if (present.isEmpty()) inventory.setItem(outputSlots[i], made);
            else {
                present.grow(made.getCount());
                inventory.setChanged();
            }
        }
        for (int i = 0; i < recipe.outputFluid.length; i++) outputTanks[i].setFill(outputTanks[i].getFill() + recipe.outputFluid[i].amount());
    }

    private static ItemStack pick(WeightedList<ItemStack> list) {
        int total = 0;
        for (Weighted<ItemStack> entry : list.unwrap()) total += entry.weight();
        int roll = ThreadLocalRandom.current().nextInt(Math.max(1, total));
        for (Weighted<ItemStack> entry : list.unwrap()) {
            roll -= entry.weight();
            if (roll < 0) return entry.value().copy();
        }
        return ItemStack.EMPTY;
    }

    public void save(ValueOutput output) {
        output.putDouble("progress" + index, progress);
        output.putString("recipe" + index, recipe);
    }

    public void load(ValueInput input) {
        progress = input.getDoubleOr("progress" + index, 0.0);
        recipe = input.getStringOr("recipe" + index, "");
    }

    public void serialize(ByteBuf buf) {
        buf.writeDouble(progress);
        ByteBufCodecs.STRING_UTF8.encode(buf, recipe);
    }

    public void deserialize(ByteBuf buf) {
        progress = buf.readDouble();
        recipe = ByteBufCodecs.STRING_UTF8.decode(buf);
    }

    /** The host's synced-field setter for progress. */
    public void hbm$syncSet$ModuleMachineBase$progress(double value) {
        progress = value;
    }
}
