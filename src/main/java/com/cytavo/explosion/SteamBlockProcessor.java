/*
 * Processes a ComposableExplosion's block set in place. Every loaded non-air block receives its
 * explosion hit while each dropped stack is recorded with the block that produced it. Some blocks
 * the hit turned to air then become falling blocks. Only drops whose owner did not fall are
 * popped. Positions that are unloaded or already air are removed from the caller's set. All
 * buffers are instance fields, cleared at the end so the next call starts empty.
 */
package com.cytavo.explosion;

import com.hbm.explosion.vanillant.ComposableExplosion;
import com.hbm.explosion.vanillant.interfaces.ExplosionBlockProcessor;
import com.cytavo.inventory.fluid.CoriumReactions;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class SteamBlockProcessor implements ExplosionBlockProcessor {

	/**
	 * Holds each block's state from before its hit, keyed by packed position, so the falling-block
	 * pass can recreate it after the cell turns to air.
	 */
	private final Long2ObjectOpenHashMap<BlockState> originals = new Long2ObjectOpenHashMap();
	private final ArrayList<ItemStack> drops = new ArrayList();
	/**
	 * These lists run parallel to drops, so index i gives a stack's owning block and its drop
	 * position.
	 */
	private final LongArrayList dropOwners = new LongArrayList();
	private final LongArrayList dropPositions = new LongArrayList();
	private final BiConsumer<ItemStack, BlockPos> collectDrop = this::rememberDrop;
	/**
	 * Set before each hit so rememberDrop credits stacks to that block, even when a stack's drop
	 * position differs.
	 */
	private long owner;

	private void rememberDrop(ItemStack stack, BlockPos position) {
		this.drops.add(stack);
		this.dropOwners.add(this.owner);
		this.dropPositions.add(position.asLong());
	}

	@Override
	public void process(ComposableExplosion composableExplosion, ServerLevel serverLevel, double x, double y, double z, Set<BlockPos> set) {

		Iterator<BlockPos> iterator = set.iterator();

		while(iterator.hasNext()) {
			BlockPos position = iterator.next();
			BlockState blockState = CoriumReactions.loaded(serverLevel, position);
			if (blockState == null || blockState.isAir()) {
				// Removal goes through the iterator, so the caller's set must support it.
				iterator.remove();
			} else {
				this.owner = position.asLong();
				this.originals.put(this.owner, blockState);
				blockState.onExplosionHit(serverLevel, position, composableExplosion, collectDrop);
			}
		}

		// Drops of blocks that turn into falling blocks are discarded
		LongOpenHashSet fallingOwners = new LongOpenHashSet();

		for(BlockPos position : set) {
			BlockState blockState = CoriumReactions.loaded(serverLevel, position);
			// Every position still in the set was recorded in originals, so original is not null
			// here.
			if (blockState != null && blockState.isAir()) {
				BlockState original = this.originals.get(position.asLong());
				// A qualifying cell falls with chance 1/5 times 4/5, which is 4/25 or 16%.
				if (serverLevel.getRandom().nextInt(5) == 0) {
					BlockState below = CoriumReactions.loaded(serverLevel, position.below());
					// The space below must be replaceable. The original must be a full, solid,
					// model-rendered cube that blocks motion, has no block entity, is not TNT and
					// drops from this explosion.
					if (below != null && below.canBeReplaced() && !original.hasBlockEntity() && !(original.getBlock() instanceof TntBlock) && original.getBlock().dropFromExplosion(composableExplosion) && original.getRenderShape() == RenderShape.MODEL && original.is(BlockTags.BLOCKS_MOTION) && !original.canBeReplaced() && Block.isShapeFullBlock(original.getShape(serverLevel, position)) && serverLevel.getRandom().nextInt(5) != 0) {
						FallingBlockEntity falling = FallingBlockEntity.fall(serverLevel, position, original);
						falling.time = 1;
						// A cell counts as fallen only if the entity really exists in the level
						// under its UUID; otherwise its drops still pop.
						if (serverLevel.getEntity(falling.getUUID()) == falling) {
							fallingOwners.add(position.asLong());
						}
					}
				}
			}
		}

		for(int i = 0; i < this.drops.size(); ++i) {
			if (!fallingOwners.contains(this.dropOwners.getLong(i))) {
				// Stacks pop at their recorded drop position, not at the owner's position.
				Block.popResource(serverLevel, BlockPos.of(this.dropPositions.getLong(i)), drops.get(i));
			}
		}

		// Clearing here keeps this explosion's entries from leaking into the next call.
		this.originals.clear();
		this.drops.clear();
		this.dropOwners.clear();
		this.dropPositions.clear();
	}
}
