package com.cytavo.blockentity.machine;

import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.platform.Network;
import com.hbm.platform.ServerEvents;
import com.cytavo.packet.CursedWindPayload;
import com.cytavo.saveddata.CursedWindData;

import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * The global wind: its state is ticked on the server and synced to every
 * client, which keeps a read-only mirror of power, angle and last angle.
 */
public final class CursedWind {
	private CursedWind() {
	}

	// Client mirror of the synced wind
	private static double clientPower;
	private static double clientAngle;
	private static double clientLastAngle;

	/**
	 * Register the wind payload and send the current wind to joining players.
	 */
	public static void register() {
		Network.clientbound.add(new Network.Registration<
				CursedWindPayload
				>(
				CursedWindPayload.TYPE,
				CursedWindPayload.STREAM_CODEC,
				CursedWindPayload::handle,
				PayloadHandlerThread.MAIN));
		// Joining players get the current wind at once instead of waiting for the next tick
		// broadcast.
		Consumer<ServerPlayer> callback = (player) -> PacketWire.sendTo(new CursedWindPayload(CursedWindData.get(player.level().getServer())),player);
		ServerEvents.JOIN.add(callback);
	}

	/**
	 * A dimension's wind, for the push scaling.
	 * @param level the dimension
	 * @return multiplier, 0 means the wind does not reach there
	 */
	public static double multiplier(Level level) {
		// Only the overworld has wind; every other dimension gets 0.
		return level.dimension() == Level.OVERWORLD ? 1d : 0d;
	}

	// Client side mirror
	public static double clientPower() { return clientPower; }
	public static double clientAngle() { return clientAngle; }
	public static double clientLastAngle() { return clientLastAngle; }
	/**
	 * Resets the whole mirror to zero power, angle and last angle.
	 */
	public static void clearClient() { receive(0,0,0); }
	public static void receive(double power,double angle,double lastAngle) {
		clientPower = power;
		clientAngle = angle;
		clientLastAngle = lastAngle;
	}

	/**
	 * Server tick: advance the wind and send it to all players.
	 * @param server the server
	 */
	public static void tick(MinecraftServer server) {
		// While the tick rate is not running normally, the wind neither advances nor broadcasts,
		// and clients keep their last values.
		if (!server.tickRateManager().runsNormally()) return;
		var wind = CursedWindData.get(server);
		wind.tick();
		// This is sent to every player on every tick the wind advances.
		PacketWire.sendToAll(new CursedWindPayload(wind));
	}
}
