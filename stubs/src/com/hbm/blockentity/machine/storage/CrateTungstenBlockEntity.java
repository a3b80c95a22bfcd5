// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.storage.CrateTungstenBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.storage;

import com.cytavo.blockentity.machine.storage.CrateHeat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jspecify.annotations.Nullable;

/**
 * The tungsten crate: a laser hit smelts its contents in place and keeps it glowing (LIT) for a
 * few ticks.
 */
public class CrateTungstenBlockEntity extends CrateBlockEntity implements CrateHeat {
    private final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> quickCheck = RecipeManager.createCheck(RecipeType.SMELTING);
    private int heatTimer;
    private long lastJoules;

    public CrateTungstenBlockEntity(BlockPos pos, BlockState state) {
        super(CrateType.TUNGSTEN, pos, state);
    }

    public void tickServer() {
        if (heatTimer > 0 && --heatTimer == 0) {
            BlockState state = getBlockState();
            if (state.hasProperty(BlockStateProperties.LIT) && state.getValue(BlockStateProperties.LIT))
                level.setBlock(worldPosition, state.setValue(BlockStateProperties.LIT, false), Block.UPDATE_CLIENTS);
        }
    }

    /** A laser hit: every stack that smelts is smelted in place. */
    public void receiveLaserEnergy(Level level, BlockPos pos, long joules, Direction dir) {
        if (!(level instanceof ServerLevel server)) return;
        heatTimer = 5;
        lastJoules = joules;
        BlockState state = getBlockState();
        if (state.hasProperty(BlockStateProperties.LIT) && !state.getValue(BlockStateProperties.LIT))
            server.setBlock(worldPosition, state.setValue(BlockStateProperties.LIT, true), Block.UPDATE_CLIENTS);
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack item = getItem(i);
            if (item.isEmpty()) continue;
            SingleRecipeInput input = new SingleRecipeInput(item);
            ItemStack output = quickCheck.getRecipeFor(input, server).map(recipe -> recipe.value().assemble(input)).orElse(ItemStack.EMPTY);
            if (!output.isEmpty() && output.getCount() <= output.getMaxStackSize() / item.getCount())
                setItem(i, output.copyWithCount(output.getCount() * item.getCount()));
        }
        markChanged();
    }

    public @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return super.createMenu(id, inventory, player);
    }

    public long lastSPK() {
        return lastJoules;
    }
}
