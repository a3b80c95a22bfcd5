// Stand-in for Minecraft: net.minecraft.world.item.BucketItem, written from the addon's callers.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** A bucket holding a fluid (or none); emptying places the fluid's source block where there is air. */
public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid getContent() {
        return content;
    }

    /**
     * Empties a filled bucket before the face of the block the player aims at (within reach) and hands
     * back the empty bucket (a player with infinite materials keeps the full one); aiming at nothing
     * passes. An empty bucket picks nothing up here.
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // An empty bucket passes here. Minecraft's empty bucket picks up the source fluid it aims
        // at and hands back a filled bucket.
        if (content == Fluids.EMPTY)
            return InteractionResult.PASS;
        Vec3 eye = player.getEyePosition();
        Vec3 reach = eye.add(player.getViewVector(1.0F).scale(player.blockInteractionRange()));
        BlockHitResult hit = level.clip(new ClipContext(eye, reach, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK)
            return InteractionResult.PASS;
        BlockPos target = hit.getBlockPos().relative(hit.getDirection());
        ItemStack stack = player.getItemInHand(hand);
        if (!emptyContents(player, level, target, hit))
            return InteractionResult.FAIL;
        checkExtraContent(player, level, stack, target);
        if (player.hasInfiniteMaterials())
            return InteractionResult.SUCCESS;
        stack.shrink(1);
        if (stack.isEmpty())
            player.setItemInHand(hand, new ItemStack(Items.BUCKET));
        else
            player.getInventory().placeItemBackInInventory(new ItemStack(Items.BUCKET), Prediction.SERVER_ONLY);
        return InteractionResult.SUCCESS;
    }

    public boolean emptyContents(@Nullable LivingEntity user, Level level, BlockPos pos, @Nullable BlockHitResult hit) {
        // Only air is filled here. Minecraft's bucket also replaces blocks the fluid can replace
        // and waterlogs blocks that hold liquid, and its water boils away in an ultrawarm
        // dimension.
        if (content == Fluids.EMPTY || !level.getBlockState(pos).isAir())
            return false;
        if (!level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), Block.UPDATE_ALL_IMMEDIATE))
            return false;
        playEmptySound(user, level, pos);
        return true;
    }

    /** Hook for what else a bucket holds (fish, for example); plain buckets hold nothing else. */
    public void checkExtraContent(@Nullable LivingEntity user, Level level, ItemStack stack, BlockPos pos) {
    }

    protected void playEmptySound(@Nullable LivingEntity user, Level level, BlockPos pos) {
        SoundEvent sound = content == Fluids.LAVA ? SoundEvents.BUCKET_EMPTY_LAVA : SoundEvents.BUCKET_EMPTY;
        level.playSound(user instanceof Player player ? player : null, pos, sound, SoundSource.BLOCKS, 1.0F, 1.0F);
    }
}
