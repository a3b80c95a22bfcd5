/*
 * Moves items between machine menus and the player's inventory by click and shift-click, and
 * checks where each item ends up. shift puts a stack at an inventory index, finds the menu slot
 * for that index through MenuTesting.slot, and quick-moves it from there. Indices 9 and up are the
 * backpack, and 0 to 8 the hotbar. The tests cover routing into the AMS base, the RTG blast
 * furnace and the salt separator; output and label slots that must refuse items; and the custom
 * nuke missile's menu, which is bound to the stack in the player's hand.
 */
package com.cytavo.inventory.container;

import static com.cytavo.inventory.container.MenuTesting.level;
import static com.cytavo.inventory.container.MenuTesting.open;
import static com.cytavo.inventory.container.MenuTesting.place;
import static com.cytavo.inventory.container.MenuTesting.player;
import static com.cytavo.inventory.container.MenuTesting.slot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.items.CursedItems;
import com.cytavo.items.weapon.CustomNukeMissileItem;
import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.items.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Items move between a machine menu's slots and the player's by click and shift-click, each kind to its slots. */
class MenuSlotTest {
	/** Puts the stack into the player's backpack slot and shift-clicks it. */
	private static void shift(ServerPlayer player, AbstractContainerMenu menu, int backpack, ItemStack stack) {
		// This overwrites whatever was already at that inventory index.
		player.getInventory().setItem(backpack, stack);
		// slot turns the inventory index into the menu's slot number; button 0 with QUICK_MOVE is
		// a plain shift-click.
		menu.clicked(slot(menu, player.getInventory(), backpack), 0, ContainerInput.QUICK_MOVE, player);
	}

	@Test
	void shiftClickSendsEachKindToItsSlotsAndClicksMoveStacks() {
		BlockPos pos = new BlockPos(121000, 80, 0);
		ServerPlayer player = player("menu_slot_ams", pos);
		AMSBaseMenu ams = assertInstanceOf(AMSBaseMenu.class, open("cytavo:ams_base", pos, player));
		Container base = ams.blockEntity();
		// Inventory indices 9 to 13 are five backpack slots, each filled with a different kind of
		// item.
		shift(player, ams, 9, new ItemStack(ModItems.AMS_CATALYST_IRON.get()));
		shift(player, ams, 10, new ItemStack(ModItems.AMS_CATALYST_COPPER.get()));
		shift(player, ams, 11, new ItemStack(ModItems.AMS_CORE_SING.get()));
		shift(player, ams, 12, new ItemStack(ModItems.SAT_CHIP.get(), 5));
		shift(player, ams, 13, new ItemStack(Items.NAME_TAG));
		// Each item went to its own machine slot: iron to 8, copper to 9, the core to 12, and all
		// five chips to 13.
		assertTrue(base.getItem(8).is(ModItems.AMS_CATALYST_IRON.get()) && base.getItem(9).is(ModItems.AMS_CATALYST_COPPER.get()));
		assertTrue(base.getItem(12).is(ModItems.AMS_CORE_SING.get()));
		assertEquals(5, base.getItem(13).getCount());
		// The name tag has no matching machine slot, so it stays where it was; the other four
		// backpack slots are now empty.
		assertTrue(player.getInventory().getItem(13).is(Items.NAME_TAG));
		for (int i = 9; i < 13; i++) assertTrue(player.getInventory().getItem(i).isEmpty());

		// Picked up from one catalyst slot and put down in another; shift-click empties a machine slot
		// into the player's inventory from its end (the last hotbar slot).
		ams.clicked(8, 0, ContainerInput.PICKUP, player);
		ams.clicked(10, 0, ContainerInput.PICKUP, player);
		assertTrue(base.getItem(8).isEmpty() && base.getItem(10).is(ModItems.AMS_CATALYST_IRON.get()));
		ams.clicked(10, 0, ContainerInput.QUICK_MOVE, player);
		// Inventory index 8 is the last hotbar slot, which is where the shift-click sent it.
		assertTrue(base.getItem(10).isEmpty() && player.getInventory().getItem(8).is(ModItems.AMS_CATALYST_IRON.get()));

		BlockPos furnacePos = new BlockPos(121040, 80, 0);
		ServerPlayer smelter = player("menu_slot_furnace", furnacePos);
		RTGBlastFurnaceMenu furnace = assertInstanceOf(RTGBlastFurnaceMenu.class, open("cytavo:machine_difurnace_rtg", furnacePos, smelter));
		shift(smelter, furnace, 9, new ItemStack(ModItems.PELLET_RTG.get()));
		shift(smelter, furnace, 10, new ItemStack(Items.CHARCOAL, 3));
		shift(smelter, furnace, 11, new ItemStack(Items.COAL, 2));
		// The pellet went to slot 3, all three charcoal to slot 0, and the coal to slot 1.
		assertTrue(furnace.blockEntity().getItem(3).is(ModItems.PELLET_RTG.get()));
		assertEquals(3, furnace.blockEntity().getItem(0).getCount());
		assertTrue(furnace.blockEntity().getItem(1).is(Items.COAL));

		BlockPos separatorPos = new BlockPos(121080, 80, 0);
		ServerPlayer separator = player("menu_slot_separator", separatorPos);
		SaltSeparatorMenu salt = assertInstanceOf(SaltSeparatorMenu.class, open("cytavo:salt_separator", separatorPos, separator));
		// The battery, blueprint and upgrade go to machine slots 0, 1 and 2; the name tag matches
		// none of them.
		shift(separator, salt, 9, new ItemStack(ModItems.BATTERIES.getFirst().get()));
		shift(separator, salt, 10, new ItemStack(ModItems.BLUEPRINTS.get()));
		shift(separator, salt, 11, new ItemStack(ModItems.UPGRADE_OVERDRIVE_1.get()));
		shift(separator, salt, 12, new ItemStack(Items.NAME_TAG));
		Container machine = salt.blockEntity();
		assertTrue(machine.getItem(0).is(ModItems.BATTERIES.getFirst().get()) && machine.getItem(1).is(ModItems.BLUEPRINTS.get())
				&& machine.getItem(2).is(ModItems.UPGRADE_OVERDRIVE_1.get()));
		assertTrue(separator.getInventory().getItem(12).is(Items.NAME_TAG));
	}

	@Test
	void outputAndDisplaySlotsRefuseWhatTheyMustNotTake() {
		// The injector's output slots take nothing, and its shift-click only empties the injector.
		BlockPos pos = new BlockPos(121200, 80, 0);
		ServerPlayer player = player("menu_slot_injector", pos);
		DfcInjectorMenu injector = assertInstanceOf(DfcInjectorMenu.class, open("hbm:dfc_injector", pos, player));
		ItemStack carried = new ItemStack(Items.SNOWBALL, 4);
		injector.setCarried(carried);
		// Clicking output slot 1 with snowballs on the cursor leaves the slot empty and the very
		// same stack on the cursor.
		injector.clicked(1, 0, ContainerInput.PICKUP, player);
		assertTrue(injector.blockEntity().getItem(1).isEmpty());
		assertSame(carried, injector.getCarried());
		injector.setCarried(ItemStack.EMPTY);
		// A shift-click from the player finds no slot in the injector that takes a snowball, so it
		// stays at index 9.
		shift(player, injector, 9, new ItemStack(Items.SNOWBALL));
		assertTrue(player.getInventory().getItem(9).is(Items.SNOWBALL));
		// Coal is set straight into slot 3 and shift-clicked out, landing at the last hotbar slot,
		// index 8.
		injector.blockEntity().setItem(3, new ItemStack(Items.COAL, 2));
		injector.clicked(3, 0, ContainerInput.QUICK_MOVE, player);
		assertTrue(injector.blockEntity().getItem(3).isEmpty() && player.getInventory().getItem(8).is(Items.COAL));

		// Clicking a crate label's icon sets the crate's icon from the cursor and keeps the cursor.
		BlockPos cratePos = new BlockPos(121240, 80, 0);
		ServerPlayer labeller = player("menu_slot_label", cratePos);
		place("hbm:crate_iron", cratePos);
		CrateBlockEntity crate = (CrateBlockEntity) level().getBlockEntity(cratePos);
		// Opens the label menu directly on the crate, facing east.
		CursedMenus.CRATE_LABEL.open(labeller, crate, net.minecraft.core.Direction.EAST);
		CrateLabelMenu label = assertInstanceOf(CrateLabelMenu.class, labeller.containerMenu);
		label.setCarried(new ItemStack(Items.CHARCOAL, 3));
		label.clicked(0, 0, ContainerInput.PICKUP, labeller);
		assertTrue(crate.labelIcon().is(Items.CHARCOAL));
		// Setting the icon used up none of the three charcoal on the cursor.
		assertEquals(3, label.getCarried().getCount());
		label.clicked(0, 0, ContainerInput.QUICK_MOVE, labeller);
		// A shift-click on the icon slot moves nothing out, so the slot still shows charcoal.
		assertTrue(label.getSlot(0).getItem().is(Items.CHARCOAL));
	}

	@Test
	void missileWarheadTakesChargePartsAndWritesThemToTheMissile() {
		BlockPos pos = new BlockPos(121300, 80, 0);
		ServerPlayer player = player("menu_slot_missile", pos);
		ItemStack missile = new ItemStack(CursedItems.MISSILE_CUSTOMNUKE.get());
		player.setItemInHand(InteractionHand.MAIN_HAND, missile);
		// Using the held missile opens the menu bound to that stack.
		missile.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
		CustomNukeMissileMenu menu = assertInstanceOf(CustomNukeMissileMenu.class, player.containerMenu);
		shift(player, menu, 9, new ItemStack(Items.GUNPOWDER, 16));
		shift(player, menu, 10, new ItemStack(Items.NAME_TAG));
		// The gunpowder is written into the missile stack itself, where contents reads it back as
		// the first part.
		assertTrue(CustomNukeMissileItem.contents(missile).getFirst().is(Items.GUNPOWDER));
		assertTrue(player.getInventory().getItem(10).is(Items.NAME_TAG));
		// The missile's own hotbar slot is locked while the menu is bound to it.
		int own = slot(menu, player.getInventory(), player.getInventory().getSelectedSlot());
		menu.clicked(own, 0, ContainerInput.PICKUP, player);
		// Clicking that slot leaves the same stack object in hand and nothing on the cursor.
		assertSame(missile, player.getMainHandItem());
		assertTrue(menu.getCarried().isEmpty());
		// Shift-clicking menu slot 0 takes the gunpowder out, and the missile's first part is
		// empty again.
		menu.clicked(0, 0, ContainerInput.QUICK_MOVE, player);
		assertTrue(CustomNukeMissileItem.contents(missile).getFirst().isEmpty());
	}
}
