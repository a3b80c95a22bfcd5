/*
 * Registers the clientbound effect payload and emits the machine's sounds and effect packets from
 * the server. open and close play a block sound at the core. closed sends effect 0 to players
 * within 10 blocks. blast plays an explosion and thunder at the barrel top, three blocks up, and
 * sends effect 1 to players within 512 blocks.
 */
package com.cytavo.blockentity.machine;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.platform.Network;
import com.cytavo.packet.SolBlasterEffectPayload;
import com.cytavo.sound.CursedSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class SolBlasterEffects {
	private SolBlasterEffects() { }
	/**
	 * Incoming payloads are handled on the client's main thread.
	 */
	public static void register() { Network.clientbound.add(new Network.Registration<>(SolBlasterEffectPayload.TYPE, SolBlasterEffectPayload.STREAM_CODEC, SolBlasterEffectPayload::handleClient, PayloadHandlerThread.MAIN)); }
	public static void open(ServerLevel level, BlockPos core) { level.playSound(null, core, CursedSounds.OPEN.get(), SoundSource.BLOCKS, 0.75F, 1F); }
	public static void close(ServerLevel level, BlockPos core) { level.playSound(null, core, CursedSounds.CLOSE.get(), SoundSource.BLOCKS, 0.75F, 1F); }
	public static void closed(ServerLevel level, BlockPos core) { PacketWire.sendToAllAround(new SolBlasterEffectPayload(0, core), new TargetPoint(level, core.getX() + 0.5D, core.getY() + 0.5D, core.getZ() + 0.5D, 10)); }
	public static void blast(ServerLevel level, BlockPos core) {
		level.playSound(null, core.above(3), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4F, 1F);
		// A volume of 20 stretches the thunder's hearing range far beyond that of the explosion
		// sound.
		level.playSound(null, core.above(3), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.BLOCKS, 20F, 1F);
		PacketWire.sendToAllAround(new SolBlasterEffectPayload(1, core), new TargetPoint(level, core.getX() + 0.5D, core.getY() + 3D, core.getZ() + 0.5D, 512));
	}
}
