/*
 * Checks that radiation added near a player wearing the rad glasses reaches that player as a
 * single marker packet per tick, and never reaches a nearby player without them. Before each step
 * the test records how many packets are already on the wire, then inspects only the packets sent
 * after that. Each batch is flushed by one server tick. Both players are discarded in finally so
 * that later tests at these coordinates start without them.
 */
package com.cytavo.items.armor;

import static com.cytavo.TestServer.sentTo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.items.CursedItems;
import com.cytavo.items.ItemTests;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.packet.PacketWire;
import com.hbm.packet.layout.MarkerLayout;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Rad glasses: radiation added near a wearer is marked for that wearer, once per tick. */
class RadGlassesTest {
	@Test
	void radiationAddedNearAWearerIsMarkedForItOnly() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos feet = new BlockPos(50190, 100, 0);
		ServerPlayer wearer = ItemTests.player(level, "glasses_wearer", feet);
		ServerPlayer bare = ItemTests.player(level, "glasses_bare", feet.east(2));
		wearer.setItemSlot(EquipmentSlot.HEAD, new ItemStack(CursedItems.RADGLASSES.get()));
		try {
			// A tick before the count is taken keeps that tick's packets out of the ones
			// inspected.
			server.tickServer(() -> true);
			int sent = PacketWire.sent().size();
			RadiationSystemNT.incrementRad(level, feet.north(3), 2.34);
			// Two additions in the same tick must arrive together in one layout.
			RadiationSystemNT.incrementRad(level, feet.north(4), 5.0, 10.0);
			server.tickServer(() -> true);
			List<MarkerLayout> markers = sentTo(wearer, MarkerLayout.class, sent);
			assertEquals(1, markers.size());
			MarkerLayout layout = markers.getFirst();
			assertEquals(RadGlassesItem.COLOR, layout.color());
			// The expected key order is the order in which the two additions were made.
			assertEquals(List.of(feet.north(3), feet.north(4)), List.copyOf(layout.markers().keySet()));
			// 2.34 shows as 2.3, and the second marker carries only 5.0 as its argument, not the
			// 10.0 also passed in.
			assertTrue(layout.markers().get(feet.north(3)).toString().contains("args=[2.3]"));
			assertTrue(layout.markers().get(feet.north(4)).toString().contains("args=[5.0]"));
			assertTrue(sentTo(bare, MarkerLayout.class, sent).isEmpty());
			// nothing is left queued for the next tick
			sent = PacketWire.sent().size();
			server.tickServer(() -> true);
			assertTrue(sentTo(wearer, MarkerLayout.class, sent).isEmpty());
			// out of range (256 blocks) nothing is marked
			RadiationSystemNT.incrementRad(level, feet.north(256), 1.0);
			server.tickServer(() -> true);
			// sent was last taken before the previous tick, so this checks the packets of both
			// ticks.
			assertTrue(sentTo(wearer, MarkerLayout.class, sent).isEmpty());
		} finally {
			wearer.discard();
			bare.discard();
		}
	}
}
