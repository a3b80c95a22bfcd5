/*
 * Registers the opeffect command tree and turns its shake forms into one OperatorShakePayload,
 * sent to each chosen player. Every branch ends in shake, which parses the parameter text (empty
 * when none is given), picks the target players and sends the same payload to each of them.
 */
package com.cytavo.command;

import com.cytavo.packet.OperatorShakePayload;
import com.hbm.packet.PacketWire;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Effects that operators trigger for players by command:
 * <pre>
 * /opeffect shake [parameters]         shakes the screens around the command's position
 * /opeffect shake global [parameters]  shakes every screen on the server, wherever it is
 * </pre>
 * The parameters are the tokens OperatorShakeSettings.parse reads (type=, preset=, ease= and the
 * numeric fields with =, +, -, * or /). Parameters it refuses are reported and nothing is sent.
 */
public final class OperatorEffectCommands {
	/**
	 * Game-master level, the one vanilla gives effect and teleport commands.
	 */
	private static final int PERMISSION = 2;

	private OperatorEffectCommands() {}

	/**
	 * Brigadier prefers a literal child whose word matches the input, so parameters that begin
	 * with the word global always select the global form. The greedy argument takes the rest of
	 * the line, spaces included.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.literal("opeffect")
				.requires(source -> source.hasPermission(PERMISSION))
				.then(Commands.literal("shake")
						.executes(context -> shake(context.getSource(),"",false))
						.then(Commands.literal("global")
								.executes(context -> shake(context.getSource(),"",true))
								.then(Commands.argument("parameters",StringArgumentType.greedyString())
										.executes(context -> shake(context.getSource(),StringArgumentType.getString(context,"parameters"),true))))
						.then(Commands.argument("parameters",StringArgumentType.greedyString())
								.executes(context -> shake(context.getSource(),StringArgumentType.getString(context,"parameters"),false)))));
	}

	/**
	 * A positioned shake goes to the players of the command's level, who feel it by their distance
	 * to the position; a global one goes to every player without a position. Returns the number
	 * of players reached.
	 */
	private static int shake(CommandSourceStack source,String parameters,boolean global) {
		OperatorShakeSettings settings;
		try {
			settings = OperatorShakeSettings.parse(parameters);
		} catch (IllegalArgumentException refused) {
			source.sendFailure(Component.literal("Invalid shake parameters: " + refused.getMessage()));
			return 0;
		}
		// The list is copied before sending, so the loop and the count work from one snapshot.
		List<ServerPlayer> players = new ArrayList<>(global ? source.getServer().getPlayerList().getPlayers() : source.getLevel().players());
		// BlockPos.containing floors each coordinate, so a source at (10.7, 64.0, -3.2) gives (10,
		// 64, -4). A global shake carries no position.
		OperatorShakePayload payload = new OperatorShakePayload(global ? null : BlockPos.containing(source.getPosition()),settings);
		for (ServerPlayer player : players) PacketWire.sendTo(payload,player);
		int reached = players.size();
		// The true flag also reports the result to other operators.
		source.sendSuccess(() -> Component.literal("Shake sent to " + reached + (reached == 1 ? " player" : " players")),true);
		return reached;
	}
}
