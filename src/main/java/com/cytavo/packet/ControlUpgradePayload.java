/*
 * Lets a client set the frequency string on the control upgrade item held in the player's main
 * hand. The frequency travels as one UTF-8 string of at most 10 characters. handle runs on the
 * server main thread and writes the string into the item's FREQUENCY data component.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.machine.ControlUpgradeItem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.Utf8String;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class ControlUpgradePayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<ControlUpgradePayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:upgrade_control_frequency"));
	/**
	 * Reading with a maximum of 10 makes decoding fail on a longer string, so the handler never
	 * sees one.
	 */
	public static final StreamCodec<ByteBuf,ControlUpgradePayload> STREAM_CODEC = streamCodec(b -> new ControlUpgradePayload(Utf8String.read(b,10)));
	private final String frequency;

	public ControlUpgradePayload(String frequency) { this.frequency = frequency; }

	public static void register() { Network.serverbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,ControlUpgradePayload::handle,PayloadHandlerThread.MAIN)); }

	public static void handle(ControlUpgradePayload payload,PayloadHandlerContext context) {
		// Only a real server player who is not a spectator may change the item; for anyone else
		// the call returns with no effect.
		if (!(context.player() instanceof ServerPlayer player) || player.isSpectator()) return;
		ItemStack stack = player.getMainHandItem();
		// Only the main-hand stack is checked; a control upgrade held in the off hand is left
		// unchanged.
		if (stack.getItem() instanceof ControlUpgradeItem)
			stack.set(CursedDataComponents.FREQUENCY.get(),payload.frequency);
	}

	/**
	 * The write side uses the same 10-character limit, so a sender with a longer frequency fails
	 * at encoding time.
	 */
	public void toBytes(ByteBuf buf) { Utf8String.write(buf,this.frequency,10); }
	public CustomPacketPayload.Type<ControlUpgradePayload> type() { return TYPE; }
}
