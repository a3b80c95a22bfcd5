/*
 * Drives the regex filter through its edit packets and its sided item storage. Each test places an
 * iron crate east of a filter that faces east, and opens the filter's menu for a test player.
 * Rules are then added, toggled or deleted by sending `RegexFilterActionPayload`s. Each payload
 * carries the filter's current revision, and the menu reports the refusal for the last edit. Items
 * are offered to the west intake through one committed Fabric transaction. A server tick then
 * moves what was accepted into the crate.
 */
package com.cytavo.blockentity.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.RegexFilterBlock;
import com.cytavo.inventory.container.RegexFilterMenu;
import com.cytavo.packet.RegexFilterActionPayload;
import com.hbm.blocks.ModBlocks;
import com.hbm.packet.PacketWire;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class RegexFilterTest {
	@Test
	void patternPassesMatchingItemsOnAndRefusesTheRestAndBadPatterns() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos pos = new BlockPos(25000, 100, 0);
		RegexFilterBlockEntity filter = filter(level, pos);
		// This gives a player whose open menu is the filter's. `edit` reads the container id and
		// the block entity from that menu.
		ServerPlayer player = CoolantHeatexTest.open(level, pos, "regex_editor");
		RegexFilterMenu menu = (RegexFilterMenu) player.containerMenu;
		// An index of -1 is what an ADD sends here. "c[a-z]*oal" matches both "coal" and
		// "charcoal".
		edit(player, pos, RegexFilterActionPayload.Action.ADD, -1, RegexFilterRule.Mode.RESOURCE_ID, "minecraft:c[a-z]*oal");
		assertEquals(RegexFilterBlockEntity.Refusal.NONE, menu.responseRefusal());
		edit(player, pos, RegexFilterActionPayload.Action.ADD, -1, RegexFilterRule.Mode.RESOURCE_ID, "minecraft:(snow");
		// An unclosed group doesn't compile, so the filter refuses it as INVALID.
		assertEquals(RegexFilterBlockEntity.Refusal.INVALID, menu.responseRefusal());
		assertEquals(1, filter.rules().size());
		// Only the accepted edit raised the revision. The refused one changed neither the rules
		// nor the revision.
		assertEquals(1, filter.revision());

		assertEquals(5, insert(level, pos, Items.CHARCOAL, 5));
		// "minecraft:snowball" doesn't match the rule, so nothing is taken.
		assertEquals(0, insert(level, pos, Items.SNOWBALL, 5));
		// One tick passes the buffered charcoal on to the crate east of the filter, which leaves
		// slot 0 empty.
		server.tickServer(() -> true);
		Container crate = (Container) level.getBlockEntity(pos.east());
		assertEquals(Items.CHARCOAL, crate.getItem(0).getItem());
		assertEquals(5, crate.getItem(0).getCount());
		assertTrue(filter.getItem(0).isEmpty());
		player.discard();
	}

	@Test
	void tagTabBlacklistAndEditRulesHold() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos pos = new BlockPos(25000, 100, 200);
		RegexFilterBlockEntity filter = filter(level, pos);
		ServerPlayer player = CoolantHeatexTest.open(level, pos, "regex_tinkerer");
		RegexFilterMenu menu = (RegexFilterMenu) player.containerMenu;
		// no rules let nothing in
		assertEquals(0, insert(level, pos, Items.COAL, 1));
		// a tag rule: coal carries the test tag, charcoal none
		edit(player, pos, RegexFilterActionPayload.Action.ADD, -1, RegexFilterRule.Mode.ORE_DICT, "cytavo:regex_.*");
		assertEquals(0, insert(level, pos, Items.CHARCOAL, 1));
		assertEquals(1, insert(level, pos, Items.COAL, 1));
		server.tickServer(() -> true);
		// toggled to a blacklist it refuses what it matched and lets the rest through
		edit(player, pos, RegexFilterActionPayload.Action.TOGGLE, 0, RegexFilterRule.Mode.ORE_DICT, "");
		assertEquals(0, insert(level, pos, Items.COAL, 1));
		assertEquals(1, insert(level, pos, Items.CHARCOAL, 1));
		server.tickServer(() -> true);
		// a tab rule: the building blocks tab lists the poster, not coal
		edit(player, pos, RegexFilterActionPayload.Action.DELETE, 0, RegexFilterRule.Mode.ORE_DICT, "");
		edit(player, pos, RegexFilterActionPayload.Action.ADD, -1, RegexFilterRule.Mode.CREATIVE_TAB, "minecraft:building_.*");
		assertEquals(0, insert(level, pos, Items.COAL, 1));
		assertEquals(1, insert(level, pos, CursedBlocks.POSTER_SLIZE.get().asItem(), 1));
		// only the intake face takes items
		assertEquals(0, insert(level, pos, Direction.NORTH, CursedBlocks.POSTER_SLIZE.get().asItem(), 1));

		// an edit made against an older revision is stale; a repeated rule is a duplicate;
		// nesting past the structural bound is a work limit, not a syntax error
		int revision = filter.revision();
		// This payload is built by hand so it can carry a revision one behind the filter's. The
		// `edit` helper always sends the current revision.
		PacketWire.sendToServer(new RegexFilterActionPayload(menu.containerId, pos, revision - 1,
				RegexFilterActionPayload.Action.ADD, -1, RegexFilterRule.Mode.RESOURCE_ID, "minecraft:coal"));
		assertEquals(RegexFilterBlockEntity.Refusal.STALE, menu.responseRefusal());
		edit(player, pos, RegexFilterActionPayload.Action.ADD, -1, RegexFilterRule.Mode.CREATIVE_TAB, "minecraft:building_.*");
		assertEquals(RegexFilterBlockEntity.Refusal.DUPLICATE, menu.responseRefusal());
		// There are nine nested groups here. The pattern is valid but deeper than the filter
		// allows, so it counts as a work limit.
		edit(player, pos, RegexFilterActionPayload.Action.ADD, -1, RegexFilterRule.Mode.RESOURCE_ID, "(((((((((a)))))))))");
		assertEquals(RegexFilterBlockEntity.Refusal.WORK_LIMIT, menu.responseRefusal());
		// None of the three refused edits changed the filter. It still holds just the creative-tab
		// rule.
		assertEquals(revision, filter.revision());
		assertEquals(1, filter.rules().size());
		player.discard();
	}

	static RegexFilterBlockEntity filter(ServerLevel level, BlockPos pos) {
		// The crate goes east of the filter, where the filter's output faces.
		level.setBlock(pos.east(), ModBlocks.CRATE_IRON.get().defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(pos, CursedBlocks.REGEX_FILTER.get().defaultBlockState().setValue(RegexFilterBlock.FACING, Direction.EAST), Block.UPDATE_ALL);
		return (RegexFilterBlockEntity) level.getBlockEntity(pos);
	}

	/**
	 * `PacketWire.clientPlayer` is set so that the server sees the payload as coming from this
	 * player. The revision is read fresh from the block entity, so these edits are never stale.
	 */
	static void edit(ServerPlayer player, BlockPos pos, RegexFilterActionPayload.Action action, int index, RegexFilterRule.Mode mode, String expression) {
		RegexFilterBlockEntity filter = ((RegexFilterMenu) player.containerMenu).blockEntity();
		PacketWire.clientPlayer = player;
		PacketWire.sendToServer(new RegexFilterActionPayload(player.containerMenu.containerId, pos, filter.revision(), action, index, mode, expression));
	}

	/** Offers the items to the filter's intake (the face opposite its output); returns how many it took. */
	static long insert(ServerLevel level, BlockPos pos, Item item, int count) {
		// The filter faces east, so its intake is the west face.
		return insert(level, pos, Direction.WEST, item, count);
	}

	static long insert(ServerLevel level, BlockPos pos, Direction side, Item item, int count) {
		try (Transaction transaction = Transaction.openOuter()) {
			long taken = ItemStorage.SIDED.find(level, pos, side).insert(ItemVariant.of(item), count, transaction);
			// The insert is committed before returning. Closing a Fabric transaction without a
			// commit rolls the insert back, and the filter would then hold nothing.
			transaction.commit();
			return taken;
		}
	}
}
