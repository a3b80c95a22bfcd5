/*
 * Checks CursedBucketItem's placement rules in three ways: directly through emptyContents, through
 * the dispenser behaviour registered in DISPENSER_REGISTRY, and through a player's use. Each test
 * works in its own area of the overworld. A placement is confirmed by comparing the fluid type of
 * the target block's state with the bucket's getContent. The rules covered are solid blocks
 * needing a hit face, finite fluids not stacking on their own kind, and sneaking redirecting to
 * the hit face's neighbour. Dispensers and players both keep an empty bucket after pouring.
 */
package com.cytavo.items.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.items.CursedItems;
import com.cytavo.items.ItemTests;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The addon's buckets place their fluids, by hand and from a dispenser. */
class CursedBucketTest {
	@Test
	void bucketPlacesItsFluidAndADispenserKeepsTheEmptyBucket() {
		ServerLevel level = TestServer.get().overworld();
		CursedBucketItem bucket = CursedItems.CYTAVO_CONCRETE_BUCKET.get();
		BlockPos pos = new BlockPos(50030, 100, 0);
		ServerPlayer player = ItemTests.player(level, "bucket_user", pos.west(2));
		try {
			// With no hit result and open air at pos, the fluid goes straight into pos.
			assertTrue(bucket.emptyContents(player, level, pos, null));
			assertSame(bucket.getContent(), level.getBlockState(pos).getFluidState().getType());
			BlockPos dispenser = new BlockPos(50030, 104, 0);
			// The dispenser state is never placed in the world. BlockSource takes only the level,
			// position and state, so FACING EAST alone sends the fluid to dispenser.east().
			var state = new DispenserBlock(BlockBehaviour.Properties.of()).defaultBlockState().setValue(DispenserBlock.FACING, Direction.EAST);
			// The behaviour returns what is left in the dispenser slot, expected to be a vanilla
			// empty bucket.
			ItemStack left = DispenserBlock.DISPENSER_REGISTRY.get(bucket).dispense(new BlockSource(level, dispenser, state), new ItemStack(bucket));
			assertTrue(left.is(Items.BUCKET));
			assertSame(bucket.getContent(), level.getBlockState(dispenser.east()).getFluidState().getType());
		} finally {
			player.discard();
		}
	}

	@Test
	void placementRulesForOwnKindSolidTargetsAndSneaking() {
		ServerLevel level = TestServer.get().overworld();
		CursedBucketItem bucket = CursedItems.BALECORIUM_BUCKET.get();
		BlockPos stone = new BlockPos(50034, 110, 0);
		level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer player = ItemTests.player(level, "bucket_sneaker", stone.west(3));
		try {
			// a solid block without a hit takes nothing; with one, the fluid goes on the hit face
			assertFalse(bucket.emptyContents(player, level, stone, null));
			BlockHitResult top = new BlockHitResult(Vec3.atCenterOf(stone), Direction.UP, stone, false);
			// With a hit on the UP face, the fluid lands in the neighbour across that face,
			// stone.above().
			assertTrue(bucket.emptyContents(player, level, stone, top));
			assertSame(bucket.getContent(), level.getBlockState(stone.above()).getFluidState().getType());
			// a finite fluid is not poured over its own kind
			assertFalse(bucket.emptyContents(player, level, stone.above(), null));
			// sneaking sends even a target that would take the fluid (here another fluid) to the neighbour of the hit face
			BlockPos poured = stone.east(2);
			// Concrete is poured here first so the target already holds another fluid, which would
			// normally take the pour.
			assertTrue(CursedItems.CYTAVO_CONCRETE_BUCKET.get().emptyContents(player, level, poured, null));
			player.setShiftKeyDown(true);
			// Sneaking with the NORTH face hit moves the balecorium to poured.north() and leaves
			// the concrete in poured untouched.
			assertTrue(bucket.emptyContents(player, level, poured, new BlockHitResult(Vec3.atCenterOf(poured), Direction.NORTH, poured, false)));
			assertSame(CursedItems.CYTAVO_CONCRETE_BUCKET.get().getContent(), level.getBlockState(poured).getFluidState().getType());
			assertSame(bucket.getContent(), level.getBlockState(poured.north()).getFluidState().getType());
			// a dispenser facing a solid block throws the bucket out instead
			BlockPos dispenser = stone.west();
			var state = new DispenserBlock(BlockBehaviour.Properties.of()).defaultBlockState().setValue(DispenserBlock.FACING, Direction.EAST);
			// This dispenser at stone.west() faces east into the stone, so nothing can be poured.
			// The slot comes back empty and the bucket is dropped as an item instead.
			ItemStack left = DispenserBlock.DISPENSER_REGISTRY.get(bucket).dispense(new BlockSource(level, dispenser, state), new ItemStack(bucket, 1));
			assertTrue(left.isEmpty());
			// inflate(1) widens the dispenser's own block by one in every direction, enough to
			// find the dropped bucket.
			assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(dispenser).inflate(1), drop -> drop.getItem().is(bucket)).size());
		} finally {
			player.discard();
		}
	}

	@Test
	void aPlayerPoursBeforeTheFaceAimedAtAndKeepsTheEmptyBucket() {
		ServerLevel level = TestServer.get().overworld();
		CursedBucketItem bucket = CursedItems.CYTAVO_CONCRETE_BUCKET.get();
		BlockPos feet = new BlockPos(50040, 120, 0);
		// The player faces south (+z); the eyes are in the block above the feet.
		ServerPlayer player = ItemTests.holding(level, "bucket_pourer", feet, new ItemStack(bucket));
		try {
			// Nothing solid within reach ahead: use passes and the full bucket stays in hand.
			assertSame(InteractionResult.PASS, bucket.use(level, player, InteractionHand.MAIN_HAND));
			assertTrue(player.getMainHandItem().is(bucket));
			// The wall stands three blocks south at eye height. The fluid lands one block north of
			// it, in front of the face aimed at.
			BlockPos wall = feet.above().south(3);
			level.setBlock(wall, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
			assertTrue(bucket.use(level, player, InteractionHand.MAIN_HAND).consumesAction());
			assertSame(bucket.getContent(), level.getBlockState(wall.north()).getFluidState().getType());
			// After a successful pour the main hand holds an empty vanilla bucket.
			assertTrue(player.getMainHandItem().is(Items.BUCKET));
		} finally {
			player.discard();
		}
	}
}
