// Stand-in for the host mod (com.hbm): com.hbm.blockentity.processing.ArcWelderBlockEntity, written from the addon's callers.
package com.hbm.blockentity.processing;

import com.cytavo.blockentity.machine.WetWelder;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.inventory.recipes.ModRecipes;
import com.hbm.inventory.recipes.loader.GenericRecipes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The arc welder: three input slots (0..2), output slot 3. */
public class ArcWelderBlockEntity extends FabricationBlockEntity implements WetWelder {
    public ArcWelderBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ARC_WELDER.get(), pos, state, 3, 2_000_000L);
    }

    protected GenericRecipes<?, ?> recipes() {
        return ModRecipes.ARC_WELDER;
    }

    public void tickServer() {
        tickFabrication();
        networkPackNT(25);
    }

    // ----- injected by the addon (plain bodies) -----

    public boolean cytavo$waterNearby() {
        // This stub ignores the setter's flag and always gives false; the addon's injected pair
        // stores it.
        return false;
    }

    public void cytavo$waterNearby(boolean nearby) {
    }
}
