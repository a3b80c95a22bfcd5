/*
 * Exercises the addon's doors on the shared server. A crimson door and a reactor door are cycled
 * through two uses over ticks, and the shake payloads sent to a nearby player are counted. A
 * placed reactor door must fill and clear its cell footprint, and a door's cells must pass use and
 * breakage on to the core. A triggered pink door must leave rainbows, debris and a falling nuke
 * owned by its detonator. Each test works at its own far-off x so that blocks and entities don't
 * meet, and notes the packet log's size first so it counts only its own payloads.
 */
package com.cytavo.blockentity;

import static com.cytavo.TestServer.sentTo;
import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.entity.effect.RainbowEntity;
import com.cytavo.packet.CursedDoorShakePayload;
import com.cytavo.packet.PinkDoorEffectsPayload;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.generic.GenericDoorBlock;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.entity.projectile.FallingNukeEntity;
import com.hbm.entity.projectile.RBMKDebrisEntity;
import com.hbm.interfaces.TriggerHandler;
import com.hbm.interfaces.TriggerResult;
import com.hbm.items.ModItems;
import com.hbm.packet.PacketWire;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DoorsTest {
	/**
	 * Fetching the overworld in the static initialiser starts the shared server when the class
	 * loads, before any test runs.
	 */
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	private static ServerPlayer player(String name, BlockPos near) {
		// Every test watches from the same offset: the door's x centre, its y, and 4.5 blocks
		// further along z.
		return TestServer.player(name, near.getX() + .5, near.getY(), near.getZ() + 4.5);
	}

	private static void use(ServerPlayer player, BlockPos pos) {
		// Clicks the block's centre on its south face with no item, the path a plain right click
		// takes to the block state.
		LEVEL.getBlockState(pos).useWithoutItem(LEVEL, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false));
	}

	@Test
	void crimsonDoorShakesOnceWhenItHasShut() {
		BlockPos pos = new BlockPos(105_000, 100, 0);
		LEVEL.setBlock(pos, CursedBlocks.CRIMSON_DOOR_SMALL.get().defaultBlockState(), Block.UPDATE_ALL);
		CursedDoorBlockEntity door = assertInstanceOf(CursedDoorBlockEntity.class, LEVEL.getBlockEntity(pos));
		ServerPlayer player = player("hb_crimson", pos);
		// Only payloads sent after this index count toward this test's shakes.
		int from = PacketWire.sent().size();
		use(player, pos);
		tick(45);
		// After the first use and 45 ticks the door is at phase 1 with no shake sent yet; the
		// shake comes only on the way back to 0.
		assertEquals(1, door.phase);
		assertEquals(List.of(), sentTo(player, CursedDoorShakePayload.class, from));
		use(player, pos);
		tick(45);
		assertEquals(0, door.phase);
		List<CursedDoorShakePayload> shakes = sentTo(player, CursedDoorShakePayload.class, from);
		// Counted from the same index, exactly one shake means it is sent once on shutting, not on
		// every tick of the move.
		assertEquals(1, shakes.size());
		assertEquals(.2f, shakes.get(0).intensity);
		assertEquals(20f, shakes.get(0).range);
		player.discard();
	}

	@Test
	void reactorDoorTakesItsPaintFromTheOffhandAndShakesWhileItMoves() {
		BlockPos pos = new BlockPos(105_100, 100, 0);
		LEVEL.setBlock(pos, CursedBlocks.REACTOR_DOOR.get().defaultBlockState(), Block.UPDATE_ALL);
		ReactorDoorBlockEntity door = assertInstanceOf(ReactorDoorBlockEntity.class, LEVEL.getBlockEntity(pos));
		ServerPlayer player = player("hb_reactor_door", pos);
		// Sneaking while using the screwdriver on the door takes the paint from the block held in
		// the off hand.
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SCREWDRIVER.get()));
		player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModBlocks.DECO_RBMK.get()));
		player.setShiftKeyDown(true);
		// The front row (the face the door looks out of) takes the frame paint.
		Direction front = door.getFacing();
		BlockPos clicked = pos.relative(front);
		// The hit point lies on the outer face of the block in front: that block's centre moved
		// half a block further along the facing.
		Vec3 face = Vec3.atCenterOf(clicked).add(Vec3.atLowerCornerOf(front.getUnitVec3i()).scale(.5));
		ModItems.SCREWDRIVER.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(face, front, pos, false)));
		assertSame(ModBlocks.DECO_RBMK.get().defaultBlockState(), door.paintA());
		// paintB is still the extended machine concrete, so the click changed only the front row's
		// slot.
		assertSame(ModBlocks.CONCRETE_EXT_MACHINE.get().defaultBlockState(), door.paintB());
		player.setShiftKeyDown(false);

		int from = PacketWire.sent().size();
		use(player, pos);
		// 110 ticks cover the whole move, past the slam at 63 ticks.
		tick(110);
		assertEquals(1, door.phase);
		// One shake as the handle gives (43 ticks in), a harder one as the leaf slams shut (63 ticks in).
		assertEquals(1, sentTo(player, CursedDoorShakePayload.class, from).size());
		assertEquals(.15f, sentTo(player, CursedDoorShakePayload.class, from).get(0).intensity, 1e-6);
		use(player, pos);
		tick(110);
		assertEquals(0, door.phase);
		// Counted from the same index, 2 means closing added exactly one more shake, the harder
		// 0.35.
		assertEquals(2, sentTo(player, CursedDoorShakePayload.class, from).size());
		assertEquals(.35f, sentTo(player, CursedDoorShakePayload.class, from).get(1).intensity, 1e-6);
		player.discard();
	}

	@Test
	void aPlacedReactorDoorFillsItsFootprintWithCellsThatGoWithIt() {
		BlockPos pos = new BlockPos(105_200, 100, 0);
		ServerPlayer player = player("hb_door_cells", pos);
		ItemStack stack = new ItemStack(CursedBlocks.REACTOR_DOOR.get());
		((BlockItem) stack.getItem()).place(new BlockPlaceContext(LEVEL, player, InteractionHand.MAIN_HAND, stack,
				new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
		Direction facing = LEVEL.getBlockState(pos).getValue(GenericDoorBlock.FACING);
		// Three wide and tall, the frame row with the core and the extension behind it.
		List<BlockPos> cells = new ArrayList<>();
		// The box runs from one block clockwise and one behind the core to one block
		// counterclockwise and two up: 3 wide, 2 deep and 3 high, 18 positions, 17 without the
		// core.
		BlockPos.betweenClosed(pos.relative(facing.getClockWise()).relative(facing.getOpposite()), pos.relative(facing.getCounterClockWise()).above(2))
				.forEach(at -> cells.add(at.immutable()));
		cells.remove(pos);
		assertEquals(17, cells.size());
		for (BlockPos cell : cells) {
			assertSame(CursedBlocks.MULTIBLOCK_CELL_REACTOR_DOOR.get(), LEVEL.getBlockState(cell).getBlock(), cell.toString());
			assertEquals(pos, MultiblockSurface.coreOfAny(LEVEL, cell));
		}
		// The block in front of the core stays air, so the footprint reaches only behind the door.
		assertTrue(LEVEL.getBlockState(pos.relative(facing)).isAir());

		// Removing only the core must clear all 17 cells with it.
		LEVEL.removeBlock(pos, false);
		for (BlockPos cell : cells) assertTrue(LEVEL.getBlockState(cell).isAir(), cell.toString());
		player.discard();
	}

	@Test
	void aDoorsCellsOpenAndCloseItAndBreakingOneTakesTheDoorDown() {
		BlockPos pos = new BlockPos(105_400, 100, 0);
		LEVEL.setBlock(pos, CursedBlocks.CRIMSON_DOOR_SMALL.get().defaultBlockState(), Block.UPDATE_ALL);
		CursedDoorBlockEntity door = assertInstanceOf(CursedDoorBlockEntity.class, LEVEL.getBlockEntity(pos));
		ServerPlayer player = player("hb_door_cell", pos);
		// Two above the core is a cell, and the click there must still open the door held by the
		// core's block entity.
		use(player, pos.above(2));
		tick(45);
		assertEquals(1, door.phase);
		use(player, pos.above());
		tick(45);
		assertEquals(0, door.phase);

		LEVEL.destroyBlock(pos.above(2), false);
		// Destroying one cell must bring the whole door down; every block in a 7 by 4 by 7 box
		// around the core must be air.
		BlockPos.betweenClosed(pos.offset(-3, 0, -3), pos.offset(3, 3, 3)).forEach(at -> assertTrue(LEVEL.getBlockState(at).isAir(), at.toString()));
		player.discard();
	}

	@Test
	void triggeredPinkDoorGoesUpInANuclearShowAttributedToItsDetonator() {
		BlockPos pos = new BlockPos(105_300, 100, 0);
		LEVEL.setBlock(pos, CursedBlocks.DOOR_FUCKOFF.get().defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer detonator = player("hb_pink", pos);
		int from = PacketWire.sent().size();
		// The trigger is reached through the TriggerHandler interface, and the block must be gone
		// as soon as it returns.
		assertEquals(TriggerResult.DETONATED, ((TriggerHandler) CursedBlocks.DOOR_FUCKOFF.get()).trigger(LEVEL, pos, detonator));
		assertTrue(LEVEL.getBlockState(pos).isAir());
		// The box reaches 600 up and down, so debris and effects flung far overhead are still
		// counted.
		AABB around = new AABB(pos).inflate(200, 600, 200);
		assertEquals(30, LEVEL.getEntitiesOfClass(RainbowEntity.class, around, e -> true).size());
		// The expected debris is written as five groups, 44 in all.
		assertEquals(15 + 10 + 4 + 6 + 9, LEVEL.getEntitiesOfClass(RBMKDebrisEntity.class, around, e -> true).size());
		List<FallingNukeEntity> nukes = LEVEL.getEntitiesOfClass(FallingNukeEntity.class, around, e -> true);
		assertEquals(1, nukes.size());
		assertSame(detonator, nukes.get(0).getOwner());
		assertEquals(2, sentTo(detonator, PinkDoorEffectsPayload.class, from).size());
		// Everything in the box is discarded, players included, so nothing lingers in the shared
		// world for later tests.
		LEVEL.getEntities((Entity) null, around).forEach(Entity::discard);
	}
}
