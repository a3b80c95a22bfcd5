/*
 * Opens real machine menus through the MenuTesting helpers, each at its own position, and presses
 * their buttons by id with clickMenuButton. Its return value tells whether the press was accepted:
 * true when the machine changed, false for an unknown button, a cursor that cannot learn, a
 * spectator, or a player out of reach. The first test checks what each button does to its machine.
 * The second checks that a refused press leaves the exchanger's ntmfMode and coolantMode at their
 * starting values.
 */
package com.cytavo.inventory.container;

import static com.cytavo.inventory.container.MenuTesting.level;
import static com.cytavo.inventory.container.MenuTesting.open;
import static com.cytavo.inventory.container.MenuTesting.place;
import static com.cytavo.inventory.container.MenuTesting.player;
import static com.cytavo.inventory.container.MenuTesting.slopShell;
import static com.cytavo.inventory.container.MenuTesting.spectator;
import static com.cytavo.inventory.container.MenuTesting.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.blockentity.machine.CoolantHeatexBlockEntity;
import com.cytavo.inventory.fluid.CursedFluids;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.items.CursedItems;
import com.cytavo.items.machine.FuzzyIdentifierItem;
import com.hbm.inventory.fluid.NTMFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** A machine menu's buttons change its machine as the button says, and only for a player who may use it. */
class MenuButtonTest {
	@Test
	void buttonsChangeTheirMachine() {
		// (The exchanger's buttons: CoolantHeatexTest.)
		// The boiler's learn button teaches the identifier on the cursor its input tank's fluid, once.
		BlockPos boilerPos = new BlockPos(122040, 80, 0);
		ServerPlayer learner = player("menu_button_boiler", boilerPos);
		HPBoilerMenu boiler = assertInstanceOf(HPBoilerMenu.class, open("cytavo:hp_boiler", boilerPos, learner));
		ItemStack identifier = new ItemStack(CursedItems.FUZZY_IDENTIFIER.get());
		boiler.setCarried(identifier);
		// The new boiler's input tank holds water, and that is what the identifier learns.
		assertTrue(boiler.clickMenuButton(learner, HPBoilerMenu.LEARN_INPUT));
		assertSame(NTMFluids.WATER, FuzzyIdentifierItem.fluid(identifier));
		// The same identifier pressed again returns false, since it already holds that fluid.
		assertFalse(boiler.clickMenuButton(learner, HPBoilerMenu.LEARN_INPUT));
		boiler.setCarried(new ItemStack(Items.COAL));
		// Coal on the cursor is not an identifier, so the output learn button refuses it.
		assertFalse(boiler.clickMenuButton(learner, HPBoilerMenu.LEARN_OUTPUT));

		// The mixing vat's first button empties its output.
		BlockPos vatPos = new BlockPos(122080, 80, 0);
		ServerPlayer mixer = player("menu_button_vat", vatPos);
		MixingVatMenu vat = assertInstanceOf(MixingVatMenu.class, open("cytavo:mixingvat", vatPos, mixer));
		// Puts 500 of fluoride straight into the block entity's output tank, without going through
		// the menu.
		vat.blockEntity().output.replace(new TaggedFluidStack(CursedFluids.fluoride(), 500));
		// Button 0 is the one that empties the output tank.
		assertTrue(vat.clickMenuButton(mixer, 0));
		assertTrue(vat.blockEntity().output.contents().isEmpty());

		// The slop reactor's button turns the formed reactor on and off again.
		BlockPos slop = new BlockPos(122120, 80, 0);
		place("cytavo:slop_reactor", slop);
		// The shell is built around the placed reactor before its menu is opened.
		slopShell(slop);
		ServerPlayer operator = player("menu_button_slop", slop);
		SlopMenu reactor = assertInstanceOf(SlopMenu.class, open("cytavo:slop_reactor", slop, operator));
		assertTrue(reactor.clickMenuButton(operator, 0));
		assertTrue(reactor.on());
		// A second press of button 0 turns the reactor off again, and that press also returns
		// true.
		assertTrue(reactor.clickMenuButton(operator, 0));
		assertFalse(reactor.on());
		// Button 1 does nothing on this menu and is refused.
		assertFalse(reactor.clickMenuButton(operator, 1));
	}

	@Test
	void buttonsRefuseSpectatorsAndPlayersOutOfReach() {
		BlockPos pos = new BlockPos(122300, 80, 0);
		ServerPlayer spectator = spectator("menu_button_spectator", pos);
		place("cytavo:coolant_heatex", pos);
		CoolantHeatexBlockEntity exchanger = (CoolantHeatexBlockEntity) level().getBlockEntity(pos);
		// The menu is built directly with container id 1 instead of being opened by use, so the
		// spectator holds it without any block interaction.
		CoolantHeatexMenu watched = new CoolantHeatexMenu(1, spectator.getInventory(), exchanger);
		assertFalse(watched.clickMenuButton(spectator, 0));
		assertFalse(watched.clickMenuButton(spectator, 1));
		// Neither press changed anything: ntmfMode keeps its default of false and coolantMode
		// keeps 2.
		assertFalse(exchanger.ntmfMode);
		assertEquals(2, exchanger.coolantMode);

		ServerPlayer far = player("menu_button_far", pos);
		// Using the block with an empty hand opens the exchanger's menu, which then becomes the
		// player's containerMenu.
		use(far, pos, ItemStack.EMPTY);
		CoolantHeatexMenu menu = assertInstanceOf(CoolantHeatexMenu.class, far.containerMenu);
		assertSame(exchanger, menu.blockEntity());
		// Moves the player 40.5 blocks east while the menu stays open, which takes it out of
		// reach.
		far.setPos(pos.getX() + 40.5, pos.getY(), pos.getZ());
		assertFalse(menu.clickMenuButton(far, 0));
		assertFalse(exchanger.ntmfMode);
	}
}
