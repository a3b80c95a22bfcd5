package com.cytavo.hazard;

import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.platform.Network;
import com.cytavo.items.special.AdvisorWarningKind;
import com.cytavo.packet.CursedAdvisorWarningPayload;

import net.minecraft.server.level.ServerPlayer;

/**
 * Survival Advisor hazard warnings: raised on the server player and mirrored to the client as a packet.
 */
public final class CursedAdvisorWarnings {

	/** Client-side bit set of hazard warnings received from the server and not yet consumed. */
	private static int pending;

	private CursedAdvisorWarnings() {}

	public static void register() {
		Network.clientbound.add(new Network.Registration<>(CursedAdvisorWarningPayload.TYPE,
				CursedAdvisorWarningPayload.STREAM_CODEC, CursedAdvisorWarningPayload::handle,
				PayloadHandlerThread.MAIN));
	}

	/**
	 * Raises the hazard on the server-side player first, then sends the same warning id to that
	 * player's client, where it is stored by receive.
	 */
	public static void emit(ServerPlayer player, int warning) {
		player.advisor$raise(AdvisorWarningKind.hazard(warning));
		PacketWire.sendTo(new CursedAdvisorWarningPayload(warning), player);
	}

	/** Marks which hazard warning arrived from the server. */
	public static void receive(int warning) {
		// The warning must lie in 0..31: Java uses only the low five bits of an int shift, so 32
		// would set the same bit as 0.
		pending |= 1 << warning;
	}

	public static boolean pending(int warning) {
		return (pending & (1 << warning)) != 0;
	}

	/** Clears a warning bit and returns whether it was set. */
	public static boolean consume(int warning) {
		// Read before clearing so the return value reflects the state before this call.
		boolean was = pending(warning);
		pending &= ~(1 << warning);
		return was;
	}

	/** Drops all pending warnings. */
	public static void clear() {
		pending = 0;
	}
}
