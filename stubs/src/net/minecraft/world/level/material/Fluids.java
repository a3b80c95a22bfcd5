// Stand-in for Minecraft: net.minecraft.world.level.material.Fluids, written from the addon's callers.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** The vanilla fluids, registered in BuiltInRegistries.FLUID under their vanilla ids. */
public class Fluids {
    public static final Fluid EMPTY = register("empty", new Empty());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Flowing(true));
    public static final FlowingFluid WATER = register("water", new Source(true));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new Flowing(false));
    public static final FlowingFluid LAVA = register("lava", new Source(false));

    private static <T extends Fluid> T register(String id, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(id), fluid);
    }

    private static final class Empty extends Fluid {
        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    }

    /** Water or lava; the source and flowing forms differ only in whether LEVEL is kept. */
    private abstract static class Liquid extends FlowingFluid {
        private final boolean water;

        /**
         * Water and lava keep FlowingFluid's fixed hooks in this stub (no source conversion, slope
         * distance 4, drop-off 1). In Minecraft, water makes new sources by game rule, and lava
         * outside ultrawarm dimensions uses 2 for both.
         */
        Liquid(boolean water) {
            this.water = water;
        }

        @Override
        public Fluid getFlowing() {
            return water ? FLOWING_WATER : FLOWING_LAVA;
        }

        @Override
        public Fluid getSource() {
            return water ? WATER : LAVA;
        }

        @Override
        public Item getBucket() {
            return water ? Items.WATER_BUCKET : Items.LAVA_BUCKET;
        }

        @Override
        public int getTickDelay(LevelReader level) {
            // Lava's delay is always 30 here, where Minecraft lowers it to 10 in ultrawarm
            // dimensions.
            return water ? 5 : 30;
        }

        @Override
        protected float getExplosionResistance() {
            return 100.0F;
        }

        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            int level = state.isSource() ? 0 : 8 - Math.min(state.getAmount(), 8) + (state.getValue(FALLING) ? 8 : 0);
            Block block = water ? Blocks.WATER : Blocks.LAVA;
            return block.defaultBlockState().setValue(LiquidBlock.LEVEL, level);
        }
    }

    private static final class Source extends Liquid {
        Source(boolean water) {
            super(water);
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }
    }

    private static final class Flowing extends Liquid {
        Flowing(boolean water) {
            super(water);
            registerDefaultState(stateDefinition.any().setValue(LEVEL, 7));
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    }
}
