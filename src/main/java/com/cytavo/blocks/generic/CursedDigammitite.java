/*
 * Builds digammitite block states and item stacks for a given LEVEL (0..5) and reads the level
 * back from a stack's block-state component. register() adds six level variants plus the powder,
 * tiny powder and dineutron items to creative tabs. It then defers hazard registration through
 * HazardSystem.addon, where the block's carry hazard is scaled per stack by its level through
 * carryLevel.
 */
package com.cytavo.blocks.generic;

import com.hbm.hazard.HazardData;
import com.hbm.hazard.HazardEntry;
import com.hbm.hazard.HazardSystem;
import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.hazard.CursedDigamma;
import com.cytavo.items.CursedCreativeContents;
import com.cytavo.items.CursedItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.state.BlockState;

public final class CursedDigammitite {
    private CursedDigammitite() {}

    public static BlockState state(int level) {
        // setValue rejects a level outside the property's 0..5 range with an
        // IllegalArgumentException.
        return CursedBlocks.DIGAMMITITE.get().defaultBlockState().setValue(DigammititeBlock.LEVEL, level);
    }

    public static ItemStack stack(int level) {
        ItemStack stack = new ItemStack(CursedBlocks.DIGAMMITITE.get());
        // Storing LEVEL in the BLOCK_STATE component lets level() read it back from the stack.
        stack.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(DigammititeBlock.LEVEL, level));
        return stack;
    }

    public static int level(ItemStack stack) {
        Integer level = stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY).get(DigammititeBlock.LEVEL);
        // A stack with no component, or no level entry in it, counts as level 0.
        return level == null ? 0 : level;
    }

    private static double carryLevel(ItemStack stack) {
        // Scales linearly in steps of 0.2, so level 3 turns the block's base carry of 1.0 into
        // 0.6.
        return switch (level(stack)) {
            case 0 -> 0.0;
            case 1 -> 0.2f;
            case 2 -> 0.4f;
            case 3 -> 0.6f;
            case 4 -> 0.8f;
            case 5 -> 1.0;
            // level() does not range-check the component value, so an unexpected stored value
            // fails here.
            default -> throw new IllegalArgumentException("Digammitite level outside0..5");
        };
    }

    public static void register() {
        for (int level = 0; level < 6; level++) {
            // A per-iteration copy gives each lambda its own level; the loop variable itself
            // cannot be captured.
            int selected = level;
            CursedCreativeContents.append(CreativeContents.Tab.BLOCKS, () -> stack(selected));
        }
        CursedCreativeContents.append(CreativeContents.Tab.PARTS, () -> new ItemStack(CursedItems.POWDER_DIGAMMITITE.get()));
        CursedCreativeContents.append(CreativeContents.Tab.PARTS, () -> new ItemStack(CursedItems.POWDER_DIGAMMITITE_TINY.get()));
        CursedCreativeContents.append(CreativeContents.Tab.CONTROL, () -> new ItemStack(CursedItems.PARTICLE_DINEUTRON.get()));
        HazardSystem.addon(() -> {
            // The block's entry starts at 1.0 and is multiplied by carryLevel on each evaluation,
            // so a level-0 stack carries nothing.
            HazardSystem.register(CursedBlocks.DIGAMMITITE.get(), new HazardData().setMutex(1).addEntry(new HazardEntry(CursedDigamma.CARRY, 1.0).addMod((stack, holder, amount) -> amount * carryLevel(stack))));
            HazardSystem.register(CursedItems.POWDER_DIGAMMITITE.get(), new HazardData().setMutex(1).addEntry(CursedDigamma.CARRY, 0.1));
            HazardSystem.register(CursedItems.POWDER_DIGAMMITITE_TINY.get(), new HazardData().setMutex(1).addEntry(CursedDigamma.CARRY, 0.01));
        });
    }
}
