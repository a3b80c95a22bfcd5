/*
 * Adds the smoke block to the machines creative tab and, after a meltdown, turns one block in the
 * core's central column into that smoke block. The scan starts above the core and walks down
 * toward the world's minimum Y. It stops at the first position PWRDebrisRay reports as null, or
 * after replacing the first debris, corium or existing smoke block it finds, then sizes the new
 * block entity from the footprint.
 */
package com.cytavo.blocks.machine.pwr;

import com.hbm.blockentity.machine.rbmk.RbmkParams;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.fluid.FiniteCoriumBlock;
import com.hbm.items.CreativeContents;
import com.cytavo.blockentity.machine.pwr.PWRDebrisRay;
import com.cytavo.blockentity.machine.pwr.RBMKSmokeBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.fluid.CursedBalecoriumBlock;
import com.cytavo.items.CursedCreativeContents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class RBMKSmokeContent {
    private RBMKSmokeContent() {
    }

    public static void register() {
        CursedCreativeContents.append(CreativeContents.Tab.MACHINES, () -> new ItemStack((ItemLike) CursedBlocks.PRIBRIS_SMOKE.get()));
    }

    public static void afterMeltdown(ServerLevel level, BlockPos core, int minX, int maxX, int minZ, int maxZ, double centerX, double centerZ) {
        // Equals half the average footprint span: spans of 10 and 6 give 16 / 2 / 2 = 4.
        float scale = (float) (maxX - minX + (maxZ - minZ)) / 2 / 2;
        // The scan begins one block above the height offset that RbmkParams reports above the
        // core.
        for (int y = core.getY() + RbmkParams.heightAboveCore() + 1; y >= level.getMinY(); y--) {
            BlockPos position = BlockPos.containing(centerX, y, centerZ);
            BlockState state = PWRDebrisRay.state(level, position);
            if (state == null)
                return;
            if (state.is(ModBlocks.RBMK_DEBRIS.get()) || state.is(ModBlocks.RBMK_DEBRIS_BURNING.get()) || state.is(ModBlocks.RBMK_DEBRIS_RADIATING.get()) || state.is(ModBlocks.RBMK_DEBRIS_DIGAMMA.get())
                    || state.getBlock() instanceof RBMKSmokeBlock || (Object) state.getBlock() instanceof FiniteCoriumBlock || state.getBlock() instanceof CursedBalecoriumBlock) {
                // Only the first matching block is replaced. If the scan reaches the minimum Y
                // without a match, nothing changes.
                level.setBlock(position, CursedBlocks.PRIBRIS_SMOKE.get().defaultBlockState(), Block.UPDATE_ALL);
                ((RBMKSmokeBlockEntity) level.getBlockEntity(position)).scale(scale);
                return;
            }
        }
    }
}
