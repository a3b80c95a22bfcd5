/*
 * Registers two clientbound payloads, both handled on the main thread. jump() broadcasts them for
 * an RBMK core: a jet payload reaching players far away and a jump payload for nearby players.
 */
package com.cytavo.blockentity.machine.rbmk;

import com.hbm.blockentity.machine.rbmk.RbmkParams;
import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.platform.Network;
import com.cytavo.packet.RBMKJetPayload;
import com.cytavo.packet.RBMKJumpPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

public final class CursedRBMKEffects {
	private CursedRBMKEffects() { }
	public static void register() {
		Network.clientbound.add(new Network.Registration<>(RBMKJetPayload.TYPE, RBMKJetPayload.STREAM_CODEC, RBMKJetPayload::handle, PayloadHandlerThread.MAIN));
		Network.clientbound.add(new Network.Registration<>(RBMKJumpPayload.TYPE, RBMKJumpPayload.STREAM_CODEC, RBMKJumpPayload::handle, PayloadHandlerThread.MAIN));
	}
	/**
	 * For a core at (10, 64, -3), the jet starts at (10.5, 64 + heightAboveCore - 1, -2.5) and
	 * goes to players within 1000 blocks. The jump payload carries the core position to players
	 * within 128 blocks of (10.5, 64, -2.5).
	 */
	public static void jump(ServerLevel level , BlockPos core , int jetLifetime) {
		double x = core.getX() + 0.5D;
		double y = core.getY() + RbmkParams.heightAboveCore() - 1;
		double z = core.getZ() + 0.5D;
		Identifier dimension = level.dimension().identifier();
		PacketWire.sendToAllAround(new RBMKJetPayload(dimension , x , y , z , jetLifetime) , new TargetPoint(level , x , y , z , 1000.0));
		PacketWire.sendToAllAround(new RBMKJumpPayload(dimension , core) , new TargetPoint(level , x , core.getY() , z , 128.0));
	}
}
