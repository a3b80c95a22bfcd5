/*
 * Sends cursed particle effects from the server to clients within range of a point, and registers
 * the client-side receiver for AlkaliFirePayload. Sweat goes out as an encoded SweatLayout, and
 * alkali fire as a payload object.
 */
package com.cytavo.particle;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.layout.SweatLayout;
import com.hbm.platform.Network;
import com.cytavo.packet.AlkaliFirePayload;

import net.minecraft.server.level.ServerLevel;

/** Server-side emission and receiver registration for cursed particle effects. */
public final class CursedParticleEmitters {
	private CursedParticleEmitters() {}


	public static void register() {
		// Until this registration exists, clients have no codec or handler for alkali fire
		// packets.
		Network.clientbound.add(new Network.Registration<>(AlkaliFirePayload.TYPE, AlkaliFirePayload.STREAM_CODEC, AlkaliFirePayload::handleClient, PayloadHandlerThread.MAIN));
	}

	public static void sweat(ServerLevel level, net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.level.block.state.BlockState state, int count) {
		// The block state is sent as its numeric id in BLOCK_STATE_REGISTRY, so client and server
		// must agree on that registry's order. The target point is the entity's position with
		// range 340.
		PacketWire.sendToAllTracking(SweatLayout.encode(entity.getId(), net.minecraft.world.level.block.Block.BLOCK_STATE_REGISTRY.getId(state), count), new TargetPoint(level, entity.getX(), entity.getY(), entity.getZ(), 340));
	}

	public static void alkaliFire(ServerLevel level, double x, double y, double z, int period) {
		// Uses the same range of 340 as sweat, centred on the fire's coordinates.
		PacketWire.sendToAllTracking(new AlkaliFirePayload(x, y, z, period), new TargetPoint(level, x, y, z, 340));
	}
}
