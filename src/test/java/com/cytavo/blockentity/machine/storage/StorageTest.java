/*
 * Checks storage blocks in a live server level. The broof and the FF tank accept ordinary items
 * but refuse a cabin spawner. The rack stores a crate in the quadrant of the face that was
 * clicked, fills that crate through a menu and hands it back. A screwdriver opens a crate's label
 * screen, whose payloads are held to the chosen face and to valid text. Each test places its block
 * at its own x, spawns a player south of it, and drives the block through use calls, quick moves
 * and PacketWire payloads.
 */
package com.cytavo.blockentity.machine.storage;

import static com.cytavo.inventory.container.MenuTesting.slot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.inventory.container.BroofMenu;
import com.cytavo.inventory.container.CrateLabelMenu;
import com.cytavo.inventory.container.RackCrateMenu;
import com.cytavo.items.CursedItems;
import com.cytavo.packet.CrateLabelPayload;
import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.items.ModItems;
import com.hbm.packet.PacketWire;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class StorageTest {
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	private static ServerPlayer player(String name, BlockPos near) {
		// The player stands centred in x, at the block's base height, 2.5 blocks south of the
		// block's origin, which is two blocks past its south face.
		return TestServer.player(name, near.getX() + .5, near.getY(), near.getZ() + 2.5);
	}

	@Test
	void broofAndFFTankTakeItemsButNoContainerItems() {
		BlockPos pos = new BlockPos(102_000, 100, 0);
		LEVEL.setBlock(pos, CursedBlocks.BROOF.get().defaultBlockState(), Block.UPDATE_ALL);
		BroofBlockEntity broof = assertInstanceOf(BroofBlockEntity.class, LEVEL.getBlockEntity(pos));
		ServerPlayer player = player("hb_broof", pos);
		// An empty-hand use on the south face opens the broof's menu.
		LEVEL.getBlockState(pos).useWithoutItem(LEVEL, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false));
		BroofMenu menu = assertInstanceOf(BroofMenu.class, player.containerMenu);
		player.getInventory().setItem(0, new ItemStack(Items.SNOWBALL, 12));
		// quickMoveStack on the menu slot for the player's inventory slot 0 acts as a shift-click
		// out of the inventory.
		menu.quickMoveStack(player, slot(menu, player.getInventory(), 0));
		assertEquals(12, broof.getItem(0).getCount());
		assertTrue(player.getInventory().getItem(0).isEmpty());
		// A cabin spawner holds a cabin: it stays with the player, and can't be set in.
		player.getInventory().setItem(0, new ItemStack(CursedItems.EV_SPAWN.get()));
		menu.quickMoveStack(player, slot(menu, player.getInventory(), 0));
		assertEquals(CursedItems.EV_SPAWN.get(), player.getInventory().getItem(0).getItem());
		assertTrue(broof.getItem(1).isEmpty());
		// setItem throws as well, so the refusal is enforced by the block entity itself and not
		// only by the menu.
		assertThrows(IllegalArgumentException.class, () -> broof.setItem(1, new ItemStack(CursedItems.EV_SPAWN.get())));

		BlockPos tankPos = pos.offset(10, 0, 0);
		LEVEL.setBlock(tankPos, CursedBlocks.FF_TANK.get().defaultBlockState(), Block.UPDATE_ALL);
		FFTankBlockEntity tank = assertInstanceOf(FFTankBlockEntity.class, LEVEL.getBlockEntity(tankPos));
		// Six slots, 0 to 5. Slot 5 takes a snowball, and slot 6, one past the end, is refused
		// rather than throwing.
		assertEquals(6, tank.getContainerSize());
		assertTrue(tank.canPlaceItem(5, new ItemStack(Items.SNOWBALL)));
		assertFalse(tank.canPlaceItem(6, new ItemStack(Items.SNOWBALL)));
		assertFalse(tank.canPlaceItem(0, new ItemStack(CursedItems.EV_SPAWN.get())));
	}

	@Test
	void rackStoresACrateOpensItsContentsAndGivesItBack() {
		BlockPos pos = new BlockPos(102_100, 100, 0);
		// FACING is set to SOUTH, the face that the hits below strike.
		LEVEL.setBlock(pos, CursedBlocks.SELLACITY_RACK.get().defaultBlockState().setValue(MultiblockCoreBlock.FACING, Direction.SOUTH), Block.UPDATE_ALL);
		RackBlockEntity rack = assertInstanceOf(RackBlockEntity.class, LEVEL.getBlockEntity(pos));
		ServerPlayer player = player("hb_rack", pos);
		player.getInventory().setItem(0, new ItemStack(ModBlocks.CRATE_IRON.get(), 2));
		// The upper right quadrant of the south face: slot 3.
		Vec3 upperRight = new Vec3(pos.getX() + .8, pos.getY() + 1.7, pos.getZ() + 1);
		// x + 0.8 lies right of centre, y + 1.7 lies above the core block in the upper part of the
		// rack's face, and z + 1 is the plane of the south face.
		BlockHitResult hit = new BlockHitResult(upperRight, Direction.SOUTH, pos, false);
		// Used with two crates in hand, the rack takes one into slot 3 and the hand keeps the
		// other.
		LEVEL.getBlockState(pos).useItemOn(player.getMainHandItem(), LEVEL, player, InteractionHand.MAIN_HAND, hit);
		assertEquals(ModBlocks.CRATE_IRON.get().asItem(), rack.crate(3).getItem());
		assertEquals(1, player.getMainHandItem().getCount());
		assertEquals(ModBlocks.CRATE_IRON.get().defaultBlockState(), rack.displayStates().get(3));
		// Slot 0 stays empty, so only the quadrant that was hit was filled.
		assertTrue(rack.crate(0).isEmpty());

		// Used again, the crate opens; what goes in is written into the crate's stack.
		player.getInventory().setItem(0, ItemStack.EMPTY);
		LEVEL.getBlockState(pos).useWithoutItem(LEVEL, player, hit);
		RackCrateMenu menu = assertInstanceOf(RackCrateMenu.class, player.containerMenu);
		assertEquals(3, menu.rackSlot());
		assertTrue(menu.stillValid(player));
		player.getInventory().setItem(0, new ItemStack(Items.SNOWBALL, 5));
		menu.quickMoveStack(player, slot(menu, player.getInventory(), 0));
		// The moved snowballs live in the CONTAINER component of the crate stack the rack holds.
		ItemContainerContents contents = rack.crate(3).getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
		assertEquals(5, contents.items.get(0).getCount());

		// Sneaking with an empty hand takes the crate back, contents and all; its menu closes.
		player.setShiftKeyDown(true);
		LEVEL.getBlockState(pos).useWithoutItem(LEVEL, player, hit);
		assertTrue(rack.crate(3).isEmpty());
		assertFalse(player.containerMenu instanceof RackCrateMenu);
		// Slot 0 was emptied before the crate was opened, so the only iron crate left in the
		// inventory is the one taken back, wherever it landed.
		ItemStack taken = player.getInventory().getNonEquipmentItems().stream()
				.filter(stack -> stack.is(ModBlocks.CRATE_IRON.get().asItem())).findFirst().orElseThrow();
		assertEquals(5, taken.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).items.get(0).getCount());
		// Things that aren't blocks can't be racked.
		assertFalse(rack.storeCrate(new ItemStack(Items.SNOWBALL), 0));
	}

	@Test
	void aScrewdriverOpensTheLabelOfTheFaceItWasUsedOn() {
		BlockPos pos = new BlockPos(102_200, 100, 0);
		LEVEL.setBlock(pos, ModBlocks.CRATE_IRON.get().defaultBlockState(), Block.UPDATE_ALL);
		CrateBlockEntity crate = assertInstanceOf(CrateBlockEntity.class, LEVEL.getBlockEntity(pos));
		ServerPlayer player = player("hb_labels", pos);
		player.getInventory().setItem(0, new ItemStack(ModItems.SCREWDRIVER.get()));
		// A hit at the centre of the north face; pos.getZ() is the block's north plane.
		BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + .5, pos.getY() + .5, pos.getZ()), Direction.NORTH, pos, false);
		// Calls the screwdriver's useOn directly, as a right-click on that face would.
		player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
		CrateLabelMenu menu = assertInstanceOf(CrateLabelMenu.class, player.containerMenu);
		assertEquals(CrateLabels.sideIndex(Direction.NORTH), menu.sideIndex);
		// This player was not made through a helper that sets clientPlayer, so it is set here
		// before any payload is sent.
		PacketWire.clientPlayer = player;
		PacketWire.sendToServer(new CrateLabelPayload(menu.containerId, menu.sideIndex, "Fuel rods"));
		assertEquals("Fuel rods", crate.label(menu.sideIndex));
		// Another face's label, an over-long page-5 label and a bad character are refused.
		int other = (menu.sideIndex + 1) % 4;
		PacketWire.sendToServer(new CrateLabelPayload(menu.containerId, other, "Other"));
		// Index 5 refuses three characters but accepts two, as shown below.
		PacketWire.sendToServer(new CrateLabelPayload(menu.containerId, 5, "ABC"));
		// The section sign in this text is what makes index 6 refuse it.
		PacketWire.sendToServer(new CrateLabelPayload(menu.containerId, 6, "a\u00a7b"));
		assertEquals("", crate.label(other));
		assertEquals("", crate.label(5));
		assertEquals("", crate.label(6));
		PacketWire.sendToServer(new CrateLabelPayload(menu.containerId, 5, "AB"));
		assertEquals("AB", crate.label(5));
		// Index 255 with no text closes the screen.
		PacketWire.sendToServer(new CrateLabelPayload(menu.containerId, 255, ""));
		assertFalse(player.containerMenu instanceof CrateLabelMenu);
		// Only the four horizontal faces have a side index, so UP throws.
		assertThrows(IllegalArgumentException.class, () -> CrateLabels.sideIndex(Direction.UP));
	}
}
