/*
 * Shows a received Geiger report to the local player as system chat lines, formatted by
 * CursedGeigerReport with the current SludgeUnits setting; a packet arriving with no player is
 * dropped.
 */
package com.cytavo.client;

import com.cytavo.items.tool.CursedGeigerReport;
import com.cytavo.packet.GeigerReportPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class GeigerReportClient {
	private GeigerReportClient() {
	}

	public static void receive(GeigerReportPayload packet) {
		LocalPlayer player = Minecraft.getInstance().player;
		if (player == null) return;
		for (Component line : CursedGeigerReport.lines(packet.readings, SludgeUnits.enabled()))
			player.sendSystemMessage(line);
	}
}
