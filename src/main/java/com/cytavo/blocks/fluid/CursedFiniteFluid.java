/*
 * A vanilla FlowingFluid that gives a CursedFiniteBlock its fluid state. One instance serves as
 * both source and flowing form, with levels 1..8, where 8 counts as a source. Its own tick does
 * nothing, so movement comes only from the block's scheduled ticks. createLegacyBlock converts a
 * fluid level back into a block of that many quanta. Replacement by another fluid depends on
 * density, and entity effects depend on the spec's physics mode.
 */
package com.cytavo.blocks.fluid;

import com.hbm.blocks.fluid.ClassicFluid;
import com.cytavo.inventory.fluid.CursedFluidDensities;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.InsideBlockEffectType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.jspecify.annotations.Nullable;

public class CursedFiniteFluid extends FlowingFluid {
    /**
     * Spec bundles the fixed data for one fluid. It holds suppliers for its block and filled
     * bucket, and an optional kind that may be null.
     */
    public record Spec(ClassicFluid.Physics physics, int density, int viscosity, int temperature, int delay, Identifier still, Identifier flowing, Supplier<? extends CursedFiniteBlock> block, Supplier<ItemStack> bucket, @Nullable Supplier<? extends Fluid> kind, String languageKey) {}

    private final Spec spec;
    public CursedFiniteFluid(Spec spec) {
        this.spec = spec;
        // The default state is a full, non-falling volume with LEVEL 8, so a freshly created state
        // counts as a source.
        registerDefaultState(getStateDefinition().any().setValue(LEVEL, 8).setValue(FALLING, false));
    }

    public Spec spec() { return spec; }
    /**
     * This returns null when the spec has no kind, and otherwise the supplied fluid.
     */
    public @Nullable Fluid ntmKind() { return spec.kind() == null ? null : spec.kind().get(); }

    /**
     * Returning this for both forms means vanilla logic never swaps to a separate flowing fluid.
     */
    @Override public Fluid getSource() { return this; }
    @Override public Fluid getFlowing() { return this; }
    @Override public boolean isSame(Fluid other) { return other == this; }
    @Override public Item getBucket() { return spec.bucket().get().getItem(); }
    @Override public int getAmount(FluidState state) { return state.getValue(LEVEL); }
    @Override public boolean isSource(FluidState state) { return getAmount(state) == 8; }
    @Override public int getTickDelay(LevelReader level) { return spec.delay(); }
    /**
     * Adjacent full volumes never create new fluid, so the total number of quanta only moves or
     * disappears.
     */
    @Override protected boolean canConvertToSource(ServerLevel level) { return false; }
    @Override protected int getSlopeFindDistance(LevelReader level) { return 4; }
    @Override protected int getDropOff(LevelReader level) { return 1; }
    /**
     * The fluid borrows the explosion resistance of its block, so both give the same answer.
     */
    @Override protected float getExplosionResistance() { return spec.block().get().getExplosionResistance(); }
    /**
     * This is left empty, so vanilla flow does nothing to a block before replacing it.
     */
    @Override protected void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state) {}
    @Override protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
        super.createFluidStateDefinition(builder);
        // LEVEL is added next to the inherited properties, so each fluid state carries the 1..8
        // amount.
        builder.add(LEVEL);
    }
    @Override protected BlockState createLegacyBlock(FluidState state) {
        // A fluid state at level 5 becomes withQuanta(5), a block storing 4. A level outside 1..8
        // would make withQuanta throw.
        return spec.block().get().withQuanta(getAmount(state));
    }
    @Override public void tick(ServerLevel level, BlockPos pos, BlockState blockState, FluidState fluidState) {
    }
    /**
     * Replacement happens only when the other fluid is a different fluid, has a known density, and
     * is strictly denser. For example, spec density 3000 against another fluid at 1000 returns
     * false.
     */
    @Override protected boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos, Fluid other, Direction direction) {
        int density = CursedFluidDensities.of(other);
        return other != this && density != Integer.MAX_VALUE && density > spec.density();
    }

    @Override protected void entityInside(Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier) {
        // WATER physics puts out fire. LAVA physics clears freezing, sets entities alight and
        // applies lava damage after ignition. Any other mode adds nothing.
        switch (spec.physics()) {
            case WATER -> effectApplier.apply(InsideBlockEffectType.EXTINGUISH);
            case LAVA -> {
                effectApplier.apply(InsideBlockEffectType.CLEAR_FREEZE);
                effectApplier.apply(InsideBlockEffectType.LAVA_IGNITE);
                effectApplier.runAfter(InsideBlockEffectType.LAVA_IGNITE, Entity::lavaHurt);
            }
            default -> {}
        }
    }
}
