/*
 * Captures a player's radiation readings on the server, sends them to that player in a
 * GeigerReportPayload, and turns a Readings into chat lines. capture needs the player's level to
 * be a ServerLevel, and report needs a ServerPlayer. lines converts only the displayed numbers for
 * the classification and novelty modes; colors and the choice between fixed and scientific
 * notation come from the raw values.
 */
package com.cytavo.items.tool;

import com.hbm.extprop.LivingHazards;
import com.hbm.handler.HazmatRegistry;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.packet.PacketWire;
import com.hbm.platform.Platform;
import com.hbm.util.ContaminationUtil;
import com.cytavo.hazard.CursedHazardData;
import com.cytavo.packet.GeigerReportPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The Geiger counter's readings, captured on the server, sent to the player
 * and formatted as chat lines.
 */
public final class CursedGeigerReport {
	/** One captured set of readings. */
	public record Readings(double chunk, double environment, double received, double accumulated, double resistance, double coefficient, boolean classification, double activation) {
	}

	private CursedGeigerReport() {
	}

	/** Gathers the player's current readings. */
	public static Readings capture(Player player) {
		// Received dose is environment times this modifier, and resistance is its complement as a
		// percentage: modifier 0.25 with environment 10 gives received 2.5 and resistance 75.
		double modifier = ContaminationUtil.calculateRadiationMod(player);
		double environment = ContaminationUtil.getPlayerRads(player);
		// Without hbmspace, activation is NaN, which lines treats as the signal to omit the
		// activation row.
		return new Readings(
				RadiationSystemNT.getRadForCoord((ServerLevel)player.level(), player.blockPosition()),
				environment,
				environment * modifier,
				LivingHazards.radiation(player),
				(1 - modifier) * 100,
				HazmatRegistry.getResistance(player) * 100,
				CursedHazardData.ENABLE_CLASSIFICATION.get(),
				Platform.isModLoaded("hbmspace") ? LivingHazards.neutron(player) : Double.NaN
		);
	}

	/** Sends the player's readings to that player. */
	public static void report(Player player) {
		PacketWire.sendTo(new GeigerReportPayload(CursedGeigerReport.capture(player)), (ServerPlayer)player);
	}

	/** The chat report's lines for the given readings. */
	public static List<Component> lines(Readings raw, boolean novelty) {
		double chunk = raw.chunk();
		double environment = raw.environment();
		double received = raw.received();
		double accumulated = raw.accumulated();
		// Classification divides the player's values by 100 and leaves the chunk value unchanged.
		if (raw.classification()) {
			environment /= 100;
			received /= 100;
			accumulated /= 100;
		}
		// Novelty divides by 100 and 0.8571429 (or by 6 after classification), then multiplies the
		// three rate values by 37. Accumulated dose skips the 37, so chunk 85.71429 shows as 37
		// while accumulated 85.71429 shows as 1.
		if (novelty) {
			chunk = chunk / 100 / 0.8571429;
			if (raw.classification()) {
				environment /= 6;
				received /= 6;
				accumulated /= 6;
			} else {
				environment = environment / 100 / 0.8571429;
				received = received / 100 / 0.8571429;
				accumulated = accumulated / 100 / 0.8571429;
			}
			chunk *= 37;
			environment *= 37;
			received *= 37;
		}
		// The chunk row always uses rad or expie rate units, because classification does not
		// affect it.
		String doseUnit = novelty ? (raw.classification() ? "dyatlov" : "expie") : (raw.classification() ? "sv" : "rad");
		ChatFormatting resistanceColor = raw.coefficient() > 0 ? ChatFormatting.GREEN : ChatFormatting.WHITE;
		List<Component> lines = new ArrayList<>(List.of(
				Component.translatable("cytavo.geiger.title_format", Component.translatable("geiger.title"))
						.withStyle(ChatFormatting.GOLD),
				row("geiger.chunkRad", novelty ? "expie_rate" : "rad_rate", number(raw.chunk(), chunk, 1E-3, 3), rateColor(raw.chunk())),
				row("geiger.envRad", doseUnit + "_rate", number(raw.environment(), environment, 1E-3, 3), rateColor(raw.environment())),
				row("geiger.recievedRad", doseUnit + "_rate", number(raw.received(), received, 1E-3, 3), rateColor(raw.received())),
				row("geiger.playerRad", doseUnit, number(raw.accumulated(), accumulated, 1E-3, 3), doseColor(raw.accumulated()))
		));
		// Activation is truncated to one decimal, so 3.47 shows as 3.4, and it takes the
		// environment rate's color.
		if (!Double.isNaN(raw.activation())) // only when hbmspace is loaded
			lines.add(Component.translatable("geiger.playerAct").withStyle(ChatFormatting.YELLOW)
					.append(Component.literal(" "))
					.append(Component.translatable("desc.hbmspace.geiger.activation", (int)(raw.activation() * 10) / 10d)
							.withStyle(rateColor(raw.environment()))));
		lines.add(
				Component.translatable("geiger.playerRes").withStyle(ChatFormatting.YELLOW)
						.append(Component.literal(" "))
						.append(Component.translatable("cytavo.geiger.value.resistance",
									number(raw.resistance(), raw.resistance(), 1E-6, 6),
									number(raw.coefficient(), raw.coefficient(), 1E-2, 2))
								.withStyle(resistanceColor))
		);
		return lines;
	}

	private static Component row(String label, String unit, String value, ChatFormatting color) {
		return Component.translatable(label).withStyle(ChatFormatting.YELLOW)
				.append(Component.literal(" "))
				.append(Component.translatable("cytavo.geiger.value." + unit, value).withStyle(color));
	}

	/**
	 * Uses scientific notation when the raw magnitude is at least 1E6 or is nonzero and below
	 * minimum, but prints the converted value. With minimum 1E-3 and precision 3, an unconverted
	 * 0.0005 prints as 5.000e-04, while zero stays 0.000.
	 */
	private static String number(double raw, double converted, double minimum, int precision) {
		double absolute = Math.abs(raw);
		return String.format(Locale.ROOT, "%." + precision + (absolute >= 1E6 || (absolute > 0 && absolute < minimum) ? "e" : "f"), converted);
	}

	/**
	 * Thresholds step by factors of ten: 0 is green, 0.5 yellow, 5 gold, 50 red and 500 dark red.
	 * Negative values fall into yellow.
	 */
	private static ChatFormatting rateColor(double value) {
		if (value == 0) return ChatFormatting.GREEN;
		if (value < 1) return ChatFormatting.YELLOW;
		if (value < 10) return ChatFormatting.GOLD;
		if (value < 100) return ChatFormatting.RED;
		if (value < 1000) return ChatFormatting.DARK_RED;
		return ChatFormatting.DARK_GRAY;
	}

	/**
	 * Dose bands are 200 wide: 150 is green, 450 gold, and 1000 or more dark gray.
	 */
	private static ChatFormatting doseColor(double value) {
		if (value < 200) return ChatFormatting.GREEN;
		if (value < 400) return ChatFormatting.YELLOW;
		if (value < 600) return ChatFormatting.GOLD;
		if (value < 800) return ChatFormatting.RED;
		if (value < 1000) return ChatFormatting.DARK_RED;
		return ChatFormatting.DARK_GRAY;
	}
}
