package com.cytavo.items.tool;

import com.cytavo.blocks.fluid.CursedFiniteFluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Bucket filled with a custom fluid, named after that fluid, with its own
 * placement rules and dispenser behavior.
 */
public final class CursedBucketItem extends BucketItem {
    private final String fluidName;

    public CursedBucketItem(Fluid content, String fluidName, Item.Properties properties) {
        super(content, properties);
        this.fluidName = fluidName;
    }

    // Named "filled bucket" with the fluid's translated name.
    @Override
    public Component getName(ItemStack itemStack) {
        // fluidName is used as a translation key and passed as the argument of the filled-bucket
        // name.
        return Component.translatable("item.cytavo.filled_bucket", Component.translatable(this.fluidName));
    }

    // Places the fluid, falling back to the block next to the hit face when the
    // target can't take it. Cursed finite fluids are not placed over their own kind.
    @Override
    public boolean emptyContents(@Nullable LivingEntity user, Level level, BlockPos pos, @Nullable BlockHitResult hit) {
        Fluid fluid = this.getContent();
        // The bucket's fluid must be a FlowingFluid; any other content throws here on every
        // placement.
        FlowingFluid flowing = (FlowingFluid)fluid;
        BlockState previous = level.getBlockState(pos);
        // Returning false leaves the bucket full, so a dispenser drops the stack instead of
        // emptying it.
        if (fluid instanceof CursedFiniteFluid && previous.getFluidState().getType() == fluid) return false;
        boolean replaceable = previous.canBeReplaced(fluid);
        boolean sneaking = user != null && user.isShiftKeyDown();
        boolean accepts = replaceable || (previous.getBlock() instanceof LiquidBlockContainer container && container.canPlaceLiquid(user, level, pos, previous, fluid));
        // A sneaking user with a hit always goes to the neighbour of the hit face, even when the
        // target accepts the fluid. The retry passes a null hit, so it recurses at most once;
        // without a hit this returns false.
        if (!previous.isAir() && (!accepts || (sneaking && hit != null))) {
            return hit != null && emptyContents(user, level, hit.getBlockPos().relative(hit.getDirection()), null);
        }
        if (!replaceable && previous.getBlock() instanceof LiquidBlockContainer container) {
            container.placeLiquid(level, pos, previous, flowing.getSource(false));
            this.playEmptySound(user, level, pos);
            return true;
        }
        // Only the server breaks the replaced block, with drops; liquids are overwritten without
        // being broken.
        if (!level.isClientSide() && replaceable && !previous.liquid())
            level.destroyBlock(pos, true);
        // A failed setBlock still counts as emptied when the old state was a fluid source.
        if (!level.setBlock(pos, flowing.defaultFluidState().createLegacyBlock(), Block.UPDATE_ALL_IMMEDIATE) && !previous.getFluidState().isSource())
            return false;
        this.playEmptySound(user, level, pos);
        return true;
    }

    // Dispensers empty the bucket in front of them and keep an empty bucket,
    // or drop the item when the fluid can't be placed.
    public static void registerDispenser(CursedBucketItem item) {
        DispenserBlock.registerBehavior(item, new DefaultDispenseItemBehavior() {
            private final DefaultDispenseItemBehavior fallback = new DefaultDispenseItemBehavior();
            @Override
            protected ItemStack execute(BlockSource source, ItemStack dispensed) {
                BlockPos target = source.pos().relative(source.state().getValue(DispenserBlock.FACING));
                // On failure the stack goes to the default behavior, which dispenses it as an
                // item.
                if (!item.emptyContents(null, source.level(), target, null)) return this.fallback.dispense(source, dispensed);
                item.checkExtraContent(null, source.level(), dispensed, target);
                // One filled bucket is consumed and an empty bucket is kept as the remainder.
                return consumeWithRemainder(source, dispensed, new ItemStack(Items.BUCKET));
            }
        });
    }
}
