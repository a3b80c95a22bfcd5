// Stand-in for the host mod (com.hbm): com.hbm.blocks.fluid.ClassicFluid, written from the addon's callers.
package com.hbm.blocks.fluid;

import java.util.function.Supplier;

import com.hbm.registration.RegistryHandle;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.InsideBlockEffectType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.jspecify.annotations.Nullable;

/**
 * A vanilla-style placed fluid (source + flowing) made from a {@link Spec}. The spec names the block
 * that places it, the bucket and, optionally, the host fluid kind it is a placed form of.
 */
public abstract class ClassicFluid extends FlowingFluid {
    /** How the fluid treats entities inside it. */
    public enum Physics {
        NONE,
        WATER,
        LAVA
    }

    /**
     * flowDistance: how many blocks the fluid spreads from a source; tickDelay: ticks between spreads;
     * renewable: two sources make a third; kind: the host fluid this is a placed form of, or null.
     */
    public record Spec(Physics physics, int flowDistance, int tickDelay, int density, boolean renewable, Identifier sprite,
                       Supplier<? extends Block> block, Supplier<ItemStack> bucket, @Nullable Supplier<? extends Fluid> kind) {
    }

    /** The registered source and flowing forms. */
    public record Pair(RegistryHandle<? extends ClassicFluid> source, RegistryHandle<? extends ClassicFluid> flowing) {
    }

    protected final Spec spec;
    private final Supplier<? extends Fluid> source;
    private final Supplier<? extends Fluid> flowing;

    protected ClassicFluid(Spec spec, Supplier<? extends Fluid> source, Supplier<? extends Fluid> flowing) {
        this.spec = spec;
        this.source = source;
        this.flowing = flowing;
    }

    public Spec spec() {
        return spec;
    }

    @Override
    public Fluid getSource() {
        return source.get();
    }

    @Override
    public Fluid getFlowing() {
        return flowing.get();
    }

    @Override
    public Item getBucket() {
        return spec.bucket().get().getItem();
    }

    @Override
    public int getTickDelay(LevelReader level) {
        return spec.tickDelay();
    }

    @Override
    protected boolean canConvertToSource(ServerLevel level) {
        return spec.renewable();
    }

    @Override
    protected int getDropOff(LevelReader level) {
        return Math.max(1, 8 / Math.max(1, spec.flowDistance()));
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        BlockState block = spec.block().get().defaultBlockState();
        if (!block.hasProperty(LiquidBlock.LEVEL)) return block;
        int level = state.isSource() ? 0 : 8 - Math.min(state.getAmount(), 8) + (state.getValue(FALLING) ? 8 : 0);
        return block.setValue(LiquidBlock.LEVEL, Math.min(level, 15));
    }

    @Override
    protected void entityInside(Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier) {
        switch (spec.physics()) {
            case WATER -> effectApplier.apply(InsideBlockEffectType.EXTINGUISH);
            case LAVA -> {
                effectApplier.apply(InsideBlockEffectType.CLEAR_FREEZE);
                effectApplier.apply(InsideBlockEffectType.LAVA_IGNITE);
            }
            default -> {
            }
        }
    }

    /** The still form. */
    public static class Source extends ClassicFluid {
        public Source(Spec spec, Supplier<? extends Fluid> source, Supplier<? extends Fluid> flowing) {
            super(spec, source, flowing);
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }

        @Override
        public int getAmount(FluidState state) {
            return FluidState.AMOUNT_FULL;
        }
    }

    /** The flowing form; its states carry LEVEL 1..8. */
    public static class Flowing extends ClassicFluid {
        public Flowing(Spec spec, Supplier<? extends Fluid> source, Supplier<? extends Fluid> flowing) {
            super(spec, source, flowing);
            registerDefaultState(getStateDefinition().any().setValue(LEVEL, 7));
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

        @Override
        public int getAmount(FluidState state) {
            return state.getValue(LEVEL);
        }
    }
}
