/*
 * Runs salt-separation recipes on the shared machine module, gating each batch on a tagged salt
 * tank and counting progress as integer work units. update resets the work when the selected
 * recipe or its duration changes, and turns speed and overdrive into thirds of a tick. process
 * adds work on each call, crafts once duration times 12 units are reached, and keeps progress
 * equal to work over that target. save and load persist these counters, and load throws when they
 * break that relation.
 */
package com.cytavo.blockentity.machine.lftr;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.modules.machine.ModuleMachineBase;
import com.cytavo.inventory.fluid.LftrFluidData;
import com.cytavo.inventory.fluid.TaggedFluidTank;
import com.cytavo.inventory.recipes.SaltSeparatorRecipe;
import com.cytavo.inventory.recipes.SaltSeparatorRecipes;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public final class SaltSeparatorModule extends ModuleMachineBase {
	private final TaggedFluidTank salt;
	private long work;
	private int workDuration;
	private String workRecipe = "";
	private int tickThirds;

	public void update(int speed,int overdrive,double power,boolean ready,ItemStack blueprint) {
		SaltSeparatorRecipe selected = getRecipe();
		if (selected != null && (this.workDuration != selected.duration || !this.workRecipe.equals(this.getRecipeName()))) {
			this.work = 0L;
			hbm$syncSet$ModuleMachineBase$progress(0.0D);
			this.workDuration = selected.duration;
			this.workRecipe = this.getRecipeName();
		}
		// Speed is counted in thirds. With no speed or overdrive this is 3, a factor of 1.0 for
		// the base; speed 2 with overdrive 1 gives 8, a factor of about 2.67.
		this.tickThirds = 3+speed+overdrive*3;
		super.update(tickThirds/3.0,power,ready,blueprint);
		// When the base reports zero progress, the counters are cleared so the saved state matches
		// the zero-duration case that load accepts.
		if (this.progress == 0.0D) {
			this.work = 0L;
			this.workDuration = 0;
			this.workRecipe = "";
		}
	}

	public void process(Match match,double speed,double power) {
		var recipe = match.recipe;
		// The target is 12 units per recipe tick. Unrestricted at 3 thirds, each call adds 12, so
		// a 100-tick recipe needs 1200 units over 100 calls; restricted mode adds 3 per call and
		// takes four times as long.
		long requiredWork = (long)recipe.duration*12L;
		battery().setPower(battery().getPower()-consumption(recipe,power));
		// Capping the gain at the target allows at most one craft per call and keeps any leftover
		// below the target.
		work += Math.min(requiredWork,(long)tickThirds*(restrictedMode?1:4));
		hbm$syncSet$ModuleMachineBase$progress(work/(double)requiredWork);
		if (work >= requiredWork) {
			craft(match);
			// Leftover work carries into the next batch only if another batch can start; otherwise
			// work resets so progress returns to zero.
			work = (canProcess(recipe,power)!=null) ? work-requiredWork : 0;
			hbm$syncSet$ModuleMachineBase$progress(work/(double)requiredWork);
		}
	}

	@Override
	public void save(ValueOutput output) {
		super.save(output);
		output.putLong("saltWork",work);
		output.putInt("saltWorkDuration",workDuration);
		output.putString("saltWorkRecipe",workRecipe);
	}

	@Override
	public void load(ValueInput input) {
		super.load(input);
		work = input.getLongOr("saltWork",0L);
		workDuration = input.getIntOr("saltWorkDuration",0);
		workRecipe = input.getStringOr("saltWorkRecipe","");
		// With no duration, nothing else may be stored. Otherwise work must be below duration
		// times 12, a recipe name must be set, and progress must equal work divided by that target
		// exactly.
		if (
				!Double.isFinite(progress) || progress < 0 || progress >= 1 ||
				work < 0 || workDuration < 0 ||
				(workDuration == 0 ? work != 0 || progress != 0 || !workRecipe.isEmpty() :
						work >= workDuration*12L || workRecipe.isEmpty() ||
						progress != work/(double)(workDuration*12L))
		) throw new IllegalArgumentException("Invalid salt separator work state");
	}

	public SaltSeparatorModule(EnergyHandler battery,Container inventory,FluidTankNTM[] inputTanks,FluidTankNTM[] outputTanks,TaggedFluidTank salt) {
		super(0,battery,SaltSeparatorRecipes.INSTANCE,inventory,new int[0],new int[0],inputTanks,outputTanks);
		this.salt = salt;
	}

	@Override
	@Nullable public SaltSeparatorRecipe getRecipe() {
		return (SaltSeparatorRecipe)super.getRecipe();
	}

	@Override
	@Nullable public Match canProcess(@Nullable GenericRecipe recipe,double power) {
		if (!(recipe instanceof SaltSeparatorRecipe selected) ||
				salt.contents().isEmpty() ||
				NTMFluidProperties.kindOf(salt.contents().fluid()) != NTMFluidProperties.kindOf(selected.salt()) ||
				salt.contents().amount() < selected.saltAmount() ||
				!LftrFluidData.mixture(salt.contents().data()).equals(selected.mixture()) ||
				!claimedSaltComponents())
			return null;
		return super.canProcess(recipe,power);
	}

	/**
	 * Accepts the salt only when its components hold nothing but custom data, its heat is zero,
	 * and its data holds only heat and an itemMixture list whose entries carry just type and
	 * amount.
	 */
	private boolean claimedSaltComponents() {
		var salt = this.salt.contents();
		if (!salt.components().forget(type -> type == DataComponents.CUSTOM_DATA).isEmpty()) return false;
		var data = salt.data();
		if (LftrFluidData.heat(data) != 0) return false;
		data.remove("heat");
		var mixture = data.getList("itemMixture").orElseThrow();
		data.remove("itemMixture");
		if (!data.isEmpty()) return false;
		for (Tag tag : mixture) {
			var entry = ((CompoundTag)tag).copy();
			entry.remove("type");
			entry.remove("amount");
			if (!entry.isEmpty()) return false;
		}
		return true;
	}

	@Override
	protected void consumeInput(Match match) {
		super.consumeInput(match);
		int amount = ((SaltSeparatorRecipe)match.recipe).saltAmount();
		// The full batch accepted by canProcess must still be in the tank; any shortfall throws
		// IllegalStateException.
		if (salt.drain(amount,true).amount() != amount)
			throw new IllegalStateException("Salt separator lost its accepted batch before settlement");
	}
}
