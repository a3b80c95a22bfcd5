/*
 * Replaces the tungsten crate's laser handler and routes SPK transfers through the same path. Each
 * hit sets the heat timer to 5, lights the block and unpacks any loot table. It then looks up a
 * smelting result for each non-empty slot, may swap that result for a rare DFC result, repairs
 * crucibles on strong hits, and replaces the stack when the scaled output fits. The hit's energy
 * is stored through setSPK, which marks the entity changed and flags sync unit 11 when the value
 * differs. The heat timer and the energy are saved under their own keys, and the server tick marks
 * the entity changed while the timer is positive.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.blockentity.machine.storage.CrateTungstenBlockEntity;
import com.hbm.blockentity.machine.storage.CrateType;
import com.hbm.inventory.recipes.ingredient.RecipeInputState;
import com.hbm.items.ModItems;
import com.cytavo.blockentity.machine.storage.CrateHeat;
import com.cytavo.blockentity.network.SPKReceiver;
import com.cytavo.inventory.container.TungstenCrateMenu;
import com.cytavo.inventory.recipes.CursedDfcRecipe;
import com.cytavo.inventory.recipes.CursedDfcRecipes;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tungsten crate fed by SPK lasers. The heat timer and the last absorbed
 * energy are saved, and the energy is synced to clients as its own unit.
 */
@Mixin(value = CrateTungstenBlockEntity.class,remap = false)
abstract class MixinBlockEntityCrateTungsten extends CrateBlockEntity implements SPKReceiver,CrateHeat {

	/**
	 * Unit 11 gives the mask 1L << 11 = 2048, a different bit from the crate label unit 10.
	 */
	@Unique private static final int CYTAVO_ENERGY_UNIT = 11;
	@Unique private static final long CYTAVO_ENERGY_MASK = 1L << CYTAVO_ENERGY_UNIT;

	/**
	 * The target class's cached smelting lookup, reused here for every slot.
	 */
	@Shadow@Final private RecipeManager.CachedCheck<SingleRecipeInput,SmeltingRecipe> quickCheck;
	@Shadow private int heatTimer;
	@Unique private long cytavo$joules;

	@SuppressWarnings("deprecation")
	protected MixinBlockEntityCrateTungsten(BlockPos pos, BlockState state) {
		super(CrateType.TUNGSTEN,pos,state);
	}

	/**
	 * @reason Smelt the contents, apply DFC recipes and repair crucibles
	 *         when the crate is hit by a laser.
	 */
	@Overwrite
	public void receiveLaserEnergy(Level level, BlockPos pos, long joules, Direction dir) {
		if (joules < 0L)
			throw new IllegalArgumentException("Negative tungsten-crate energy");
		// The cast requires the crate to sit in a ServerLevel.
		ServerLevel world = (ServerLevel)this.getLevel();
		// Writing 5 only when the value differs avoids marking the entity changed on every hit
		// while the crate is already hot.
		if (this.heatTimer != 5) {
			this.heatTimer = 5;
			this.markChanged();
		}
		BlockState state = this.getBlockState();
		if (!state.getValue(BlockStateProperties.LIT))
			world.setBlock(this.worldPosition,state.setValue(BlockStateProperties.LIT,true),2);
		// Loot is generated before the scan so that a crate with a pending table is processed with
		// its real contents; null passes no player.
		this.unpackLootTable(null);
		for (int i = 0;i < this.getContainerSize();i++) {
			ItemStack item = this.getItem(i);
			if (item.isEmpty())
				continue;
			SingleRecipeInput input = new SingleRecipeInput(item);
			// The smelting result is used only if RecipeInputState also accepts the item;
			// otherwise the output stays empty.
			ItemStack output = this.quickCheck.getRecipeFor(input,world)
					.filter(recipe -> RecipeInputState.accepts(recipe.value().input(),item))
					.map(recipe -> recipe.value().assemble(input))
					.orElse(ItemStack.EMPTY);
			CursedDfcRecipe dfc = CursedDfcRecipes.INSTANCE.find(item);
			if (dfc != null) {
				// Worked example: requiredFlux 1,000,000 gives required 900,000. With 1,800,000 J
				// the ratio is 0.5, so a single item converts when the random draw is below 0.002
				// (0.2%), and a stack of two converts at 0.1%.
				long required = (long)(dfc.requiredFlux() * 0.9D);
				// The chance grows with energy above 90% of the recipe's flux
				// and shrinks with the stack size.
				if (joules > required && 0.001D > item.getCount() * world.getRandom().nextDouble() * (required / (double)joules))
					output = dfc.result();
			}
			// Each hit above 10,000,000 J removes one damage point, whether or not a smelting
			// result exists.
			if (item.is(ModItems.CRUCIBLE.get()) && item.getDamageValue() > 0 && joules > 10_000_000L) {
				item.setDamageValue(item.getDamageValue() - 1);
				this.setChanged();
			}
			// The output count times the stack count must fit the max stack size. For example,
			// output 1 with max 64 and 64 items gives 1 <= 1, so the slot becomes 64. Output 2
			// with 64 items gives 2 <= 1, which is false, so the slot stays unchanged.
			if (!output.isEmpty() && output.getCount() <= output.getMaxStackSize() / item.getCount())
				this.setItem(i,output.copyWithCount(output.getCount() * item.getCount()));
		}
		// Records this hit's energy after all slots have been processed.
		this.setSPK(joules);
	}

	@Override
	public @Nullable AbstractContainerMenu createMenu(int id,Inventory inv,Player player) {
		// Spectators cannot open a crate whose loot has not been generated, so they never trigger
		// generation.
		if (this.getLootTable() != null && player.isSpectator())
			return null;
		this.unpackLootTable(player);
		return new TungstenCrateMenu(id,inv,(CrateTungstenBlockEntity)(Object)this);
	}

	@Override
	public long transferSPK(long packetSize,boolean simulate) {
		if (packetSize < 0L)
			throw new IllegalArgumentException("Negative SPK transfer");
		// Simulated transfers do no work; a real transfer runs the full laser handling with a null
		// direction.
		if (!simulate)
			this.receiveLaserEnergy(this.getLevel(),this.worldPosition,packetSize,null);
		return 0L;
	}

	@Override
	public long getSPK() {
		return this.cytavo$joules;
	}

	@Override
	public long lastSPK() {
		// Both getters report the energy of the most recent hit.
		return this.cytavo$joules;
	}

	@Override
	public long getMaxSPK() {
		return Long.MAX_VALUE;
	}

	@Override
	public void setSPK(long joules) {
		if (joules < 0L)
			throw new IllegalArgumentException("Negative tungsten-crate telemetry");
		if (this.cytavo$joules == joules)
			return;
		this.cytavo$joules = joules;
		this.markChanged();
		this.syncUnitsChanged(-1,CYTAVO_ENERGY_MASK);
		this.networkPackNTTracking();
	}

	@Inject(
			method = "tickServer",
			at = @At("HEAD")
	)
	private void cytavo$persistCooling(CallbackInfo ci) {
		// While the timer is positive, each server tick marks the entity changed so that the saved
		// timer follows the cooling.
		if (this.heatTimer > 0)
			this.markChanged();
	}

	@Override
	protected void saveAdditional(ValueOutput out) {
		super.saveAdditional(out);
		out.putInt("cytavo_heat",this.heatTimer);
		out.putLong("cytavo_joules",this.cytavo$joules);
	}

	@Override
	protected void loadAdditional(ValueInput in) {
		super.loadAdditional(in);
		// Missing keys default to 0, so crates saved without these keys load cold and with no
		// energy.
		this.heatTimer = in.getIntOr("cytavo_heat",0);
		this.cytavo$joules = in.getLongOr("cytavo_joules",0L);
	}

	@Override
	public long syncUnitMask() {
		return super.syncUnitMask() | CYTAVO_ENERGY_MASK;
	}

	@Override
	public void writeSyncUnit(int id,ByteBuf output) {
		// Energy is sent as a raw 8-byte long, and readSyncUnit must read exactly that width.
		if (id == CYTAVO_ENERGY_UNIT)
			output.writeLong(this.cytavo$joules);
		else
			super.writeSyncUnit(id,output);
	}

	@Override
	public void readSyncUnit(int id,ByteBuf input) {
		if (id == CYTAVO_ENERGY_UNIT)
			this.cytavo$joules = input.readLong();
		else
			super.readSyncUnit(id,input);
	}

}
