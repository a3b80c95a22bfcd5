/*
 * Checks that using the Geiger counter sends its holder exactly one GeigerReportPayload, with
 * readings taken where the holder stands. It also checks that CursedGeigerReport.lines turns those
 * readings into chat components. The second test builds Readings by hand, so the unit keys,
 * colours and number formats are checked without a world. With classification on, dose values
 * appear in sieverts; the novelty flag switches the chunk line to its own unit.
 */
package com.cytavo.items.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.items.ItemTests;
import com.cytavo.packet.GeigerReportPayload;
import com.hbm.extprop.LivingHazards;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.items.ModItems;
import com.hbm.packet.PacketWire;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Using the Geiger counter sends the player its readings; the chat lines format them by unit. */
class GeigerReportTest {
	/** A report line as the chat shows it: the label, then the value in its unit and colour. */
	private static Component row(String label, String unit, String value, ChatFormatting color) {
		// The label is yellow and followed by one space. The value goes in as the argument of the
		// unit's translation key "cytavo.geiger.value." plus the unit, in the given colour.
		return Component.translatable(label).withStyle(ChatFormatting.YELLOW).append(Component.literal(" "))
				.append(Component.translatable("cytavo.geiger.value." + unit, value).withStyle(color));
	}

	@Test
	void geigerCounterReportsWhereItsUserStands() {
		ServerLevel level = TestServer.get().overworld();
		BlockPos feet = new BlockPos(50210, 100, 0);
		ItemStack geiger = new ItemStack(ModItems.GEIGER_COUNTER.get());
		ServerPlayer player = ItemTests.holding(level, "geiger_user", feet, geiger);
		try {
			// The expected chunk value is read back with getRadForCoord rather than assumed to be
			// 42, since the radiation system decides what it stores.
			RadiationSystemNT.incrementRad(level, feet, 42);
			LivingHazards.setRadiation(player, 250);
			int sent = PacketWire.sent().size();
			geiger.getItem().use(level, player, InteractionHand.MAIN_HAND);
			List<GeigerReportPayload> reports = TestServer.sentTo(player, GeigerReportPayload.class, sent);
			assertEquals(1, reports.size());
			CursedGeigerReport.Readings readings = reports.getFirst().readings;
			assertEquals(RadiationSystemNT.getRadForCoord(level, feet), readings.chunk());
			assertEquals(250, readings.accumulated());
			// NaN means there is no activation reading. The report then has 6 lines, where the
			// second test's activation of 3.78 gives 7.
			assertTrue(Double.isNaN(readings.activation()));
			List<Component> lines = CursedGeigerReport.lines(readings, false);
			assertEquals(6, lines.size());
			// classification is on by default: the dose shows in sieverts
			assertTrue(readings.classification());
			// An accumulated dose of 250 rad shows as 2.500 Sv, a hundredth of the rads.
			assertEquals(row("geiger.playerRad", "sv", "2.500", ChatFormatting.YELLOW), lines.get(4));
		} finally {
			player.discard();
		}
	}

	@Test
	void unitsAndNumberFormats() {
		// 0.0004 becomes 4e-6 Sv and 2,000,000 becomes 2e4 Sv, each a hundredth of its rads and
		// printed in e-notation. 300 becomes a plain 3.000, while the chunk's 100 keeps its rad
		// scale.
		var readings = new CursedGeigerReport.Readings(100, 0.0004, 2_000_000, 300, 75, 0.5, true, 3.78);
		List<Component> lines = CursedGeigerReport.lines(readings, false);
		// classified: doses in sieverts, a hundredth of the rads; the chunk keeps its scale; tiny and huge values in e-notation
		assertEquals(row("geiger.chunkRad", "rad_rate", "100.000", ChatFormatting.DARK_RED), lines.get(1));
		assertEquals(row("geiger.envRad", "sv_rate", "4.000e-06", ChatFormatting.YELLOW), lines.get(2));
		assertEquals(row("geiger.recievedRad", "sv_rate", "2.000e+04", ChatFormatting.DARK_GRAY), lines.get(3));
		assertEquals(row("geiger.playerRad", "sv", "3.000", ChatFormatting.YELLOW), lines.get(4));
		// with hbmspace's activation reading, truncated to one decimal
		assertEquals(7, lines.size());
		// 3.78 shows as 3.7: it is truncated, not rounded to 3.8.
		assertEquals(Component.translatable("geiger.playerAct").withStyle(ChatFormatting.YELLOW).append(Component.literal(" "))
				.append(Component.translatable("desc.hbmspace.geiger.activation", 3.7).withStyle(ChatFormatting.YELLOW)), lines.get(5));
		// novelty units: the chunk rate becomes 100 / 100 / 0.857 * 37
		assertEquals(row("geiger.chunkRad", "expie_rate", "43.167", ChatFormatting.DARK_RED), CursedGeigerReport.lines(readings, true).get(1));
	}
}
