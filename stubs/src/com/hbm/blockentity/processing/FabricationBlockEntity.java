// Stand-in for the host mod (com.hbm): com.hbm.blockentity.processing.FabricationBlockEntity, written from the addon's callers.
package com.hbm.blockentity.processing;

import com.cytavo.blockentity.machine.FabricationMachine;
import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.inventory.recipes.ingredient.CountIngredient;
import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.inventory.recipes.loader.GenericRecipes;
import com.hbm.sound.SoundHandle;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A powered fabrication bench: while its inputs match a job ({@link #match()}) and it has the power,
 * {@link #progress} counts up to the job's duration, then the inputs are used and the output is put
 * in the output slot. Sync unit 0 is power and progress.
 */
public abstract class FabricationBlockEntity extends MachineBlockEntity implements EnergyHandler, FabricationMachine {
    /** A job the inputs make: input i's count is used from input slot i. */
    public record Job(ItemStack output, int duration, long consumption, CountIngredient[] inputs) {
    }

    public int progress;
    public int processTime;
    protected long power;
    private final int outputSlot;
    private final long maxPower;

    /** The input slots are 0 to {@code inputs - 1}, the output slot follows them. */
    protected FabricationBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int inputs, long maxPower) {
        super(type, pos, state, inputs + 1);
        this.outputSlot = inputs;
        this.maxPower = maxPower;
    }

    /** The table the bench's jobs come from, or null: the stand-in reads no soldering table. */
    protected @Nullable GenericRecipes<?, ?> recipes() {
        return null;
    }

    /** The job the current inputs make: the first recipe of the table whose item inputs the input slots hold in order, or null. */
    private @Nullable Job match() {
        GenericRecipes<?, ?> table = recipes();
        if (table == null) return null;
        for (GenericRecipe recipe : table.recipes()) {
            boolean held = recipe.inputItem.length <= outputSlot;
            for (int slot = 0; held && slot < recipe.inputItem.length; slot++) held = recipe.inputItem[slot].matchesItem(inventory.get(slot));
            if (held) return new Job(recipe.getIcon(), recipe.duration, recipe.power, recipe.inputItem);
        }
        return null;
    }

    /** One tick of work: progress, power use, effects, and the finished job. */
    protected void tickFabrication() {
        Job job = match();
        ItemStack output = inventory.get(outputSlot);
        boolean fits = job != null && (output.isEmpty() || ItemStack.isSameItemSameComponents(output, job.output())
                && output.getCount() + job.output().getCount() <= output.getMaxStackSize());
        if (!fits || power < job.consumption()) {
            if (progress != 0) {
                progress = 0;
                syncUnitsChanged(1, 1L);
            }
            return;
        }
        processTime = job.duration();
        power -= job.consumption();
        progress++;
        emitWorkEffects();
        if (progress >= processTime) {
            progress = 0;
            for (int slot = 0; slot < job.inputs().length; slot++) inventory.get(slot).shrink(job.inputs()[slot].count());
            if (output.isEmpty()) inventory.set(outputSlot, job.output().copy());
            else output.grow(job.output().getCount());
            markChanged();
        }
        syncUnitsChanged(1, 1L);
    }

    /** Work sparks and sounds; the stand-in has none to show. */
    protected void emitWorkEffects() {
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public long getMaxPower() {
        return maxPower;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("power", power);
        output.putInt("progress", progress);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        power = input.getLongOr("power", 0L);
        progress = input.getIntOr("progress", 0);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            buf.writeLong(power);
            buf.writeInt(progress);
            buf.writeInt(processTime);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            power = buf.readLong();
            progress = buf.readInt();
            processTime = buf.readInt();
        } else super.readSyncUnit(unit, buf);
    }

    // ----- FabricationMachine, injected by the addon (plain bodies) -----

    public @Nullable SoundHandle cytavo$fabricationAudio() {
        // The stub keeps no sound handle or tail flag. Its getters always give null and false, and
        // its setters ignore their argument. The addon's injected fields hold both between ticks.
        return null;
    }

    public void cytavo$fabricationAudio(@Nullable SoundHandle handle) {
    }

    public boolean cytavo$fabricationTail() {
        return false;
    }

    public void cytavo$fabricationTail(boolean value) {
    }
}
