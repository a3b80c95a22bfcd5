/*
 * Shared base for finite fluid blocks that hold one to eight quanta, stored in levelProperty as
 * quanta minus one. Density and flow delay are read from the paired CursedFiniteFluid's spec. The
 * class maps quanta onto vanilla fluid state levels, pick shapes and bucket pickup, which takes
 * only a full block. A scheduled tick runs the inherited flow only when the surrounding columns
 * are loaded.
 */
package com.cytavo.blocks.fluid;

import com.hbm.blocks.fluid.FiniteFluidBlock;
import com.cytavo.inventory.fluid.CursedFluidDensities;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public abstract class CursedFiniteBlock extends FiniteFluidBlock implements BucketPickup {
    protected CursedFiniteBlock(BlockBehaviour.Properties properties) { super(properties); }
    public abstract CursedFiniteFluid fluid();
    protected final int quantaPerBlock() { return 8; }
    protected final int density() { return fluid().spec().density(); }
    @Override public final int flowDelay() { return fluid().spec().delay(); }
    /**
     * levelProperty values 0..7 map to 1..8 quanta, so a full block stores 7.
     */
    public final int quanta(BlockState state) { return state.getValue(levelProperty) + 1; }
    public final BlockState withQuanta(int quanta) {
        // Anything outside 1..8 is rejected rather than clamped. For example, withQuanta(8) stores
        // 7 and withQuanta(0) throws.
        if (quanta < 1 || quanta > quantaPerBlock()) throw new IllegalArgumentException("Finite-fluid volume must contain 1..8 quanta");
        return defaultBlockState().setValue(levelProperty, quanta - 1);
    }
    @Override protected final FluidState getFluidState(BlockState state) {
        // The fluid state level equals the quanta count, so only a full block reads as a source
        // through CursedFiniteFluid.isSource.
        return fluid().defaultFluidState().setValue(FlowingFluid.LEVEL, quanta(state));
    }
    @Override public VoxelShape fluidPickShape(BlockState state, boolean sourceOnly) {
        int quanta = quanta(state);
        // Height is quanta divided by nine, so even a full block is 8/9 tall and three quanta are
        // 1/3 tall. A source-only query sees only full blocks.
        return sourceOnly && quanta != quantaPerBlock() ? Shapes.empty() : Shapes.box(0, 0, 0, 1, quanta / 9.0F, 1);
    }
    @Override protected int getDensityAt(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Finite fluid blocks keep the inherited density rule. A non-fluid state reports
        // Integer.MAX_VALUE, which callers read as "no fluid here", and any other fluid is looked
        // up in CursedFluidDensities.
        if (state.getBlock() instanceof FiniteFluidBlock) return super.getDensityAt(level, pos);
        return state.getFluidState().isEmpty()
                ? Integer.MAX_VALUE
                : CursedFluidDensities.of(state.getFluidState().getType());
    }

    @Override public ItemStack pickupBlock(@Nullable LivingEntity user, LevelAccessor level, BlockPos pos, BlockState state) {
        // A partial volume yields an empty stack and leaves the block in place, so a bucket never
        // takes less than eight quanta.
        if (quanta(state) != quantaPerBlock()) return ItemStack.EMPTY;
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL_IMMEDIATE);
        return fluid().spec().bucket().get();
    }

    @Override public Optional<SoundEvent> getPickupSound() { return Optional.of(SoundEvents.BUCKET_FILL); }
    @Override protected void updateTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // This scans the 3x3 columns at the same height. If any of them is unloaded, the block
        // reschedules itself after flowDelay and skips flow this tick, retrying until every
        // neighbour is present.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            if (!level.hasChunkAt(pos.offset(x, 0, z))) {
                level.scheduleTick(pos, this, flowDelay());
                return;
            }
        }
        super.updateTick(state, level, pos, random);
    }
}
