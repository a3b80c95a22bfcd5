/*
 * Lists the four basic reactor blocks in the machines creative tab and defines the sound type used
 * for tube blocks. register needs the block handles only inside the stack suppliers, so `get()`
 * runs when the tab is built rather than at call time.
 */
package com.cytavo.blocks.machine.pwr;

import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;
import com.hbm.sound.ModSounds;
import com.cytavo.blocks.CursedBlocks;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;

public final class PWRBasicContent {
    private PWRBasicContent() {
    }

    public static void register() {
        for (Reg.Handle<? extends Block> block : List.of(
                CursedBlocks.LWR_CASING,
                CursedBlocks.LWR_CHANNEL,
                CursedBlocks.REACTOR_CONDUCTOR,
                CursedBlocks.LWR_EXCHANGER)) {
            // All four blocks share the same anchor, `hbm:pwr_casing`, so each one is placed
            // relative to that entry rather than to the block listed before it.
            CreativeContents.insertAfter(CreativeContents.Tab.MACHINES, Identifier.parse("hbm:pwr_casing"), () -> new ItemStack(block.get()));
        }
    }

    public static final class TubeSound extends SoundType {
        public TubeSound() {
            // Volume is 0.5 and pitch is 1. The METAL sounds passed here are not what these
            // getters return, because all five getters are overridden below.
            super(0.5F,1f, METAL.getBreakSound(), METAL.getStepSound(), METAL.getPlaceSound(), METAL.getHitSound(), METAL.getFallSound());
        }

        @Override
        public SoundEvent getPlaceSound() {
            return ModSounds.PIPE_PLACED.get();
        }

        @Override
        public SoundEvent getBreakSound() {
            // Breaking, stepping, hitting and falling all play the same plate-metal step sound.
            // Only placing has a sound of its own.
            return ModSounds.PLATEMETAL_STEP.get();
        }

        @Override
        public SoundEvent getStepSound() {
            return ModSounds.PLATEMETAL_STEP.get();
        }

        @Override
        public SoundEvent getHitSound() {
            return ModSounds.PLATEMETAL_STEP.get();
        }

        @Override
        public SoundEvent getFallSound() {
            return ModSounds.PLATEMETAL_STEP.get();
        }
    }
}
