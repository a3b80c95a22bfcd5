/*
 * Tells the client whether the cataclysm state is enabled, as a single boolean. register binds it
 * to the clientbound channel on the main thread, and handle passes the whole payload to
 * CataclysmClientState.receive. The wire form is one byte, written by writeBoolean and read back
 * by readBoolean.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.handler.cataclysm.CataclysmClientState;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class CataclysmSyncPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<CataclysmSyncPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:cataclysm_state"));
	public static final StreamCodec<ByteBuf, CataclysmSyncPayload> STREAM_CODEC = streamCodec(CataclysmSyncPayload::decode);

	public final boolean enabled;

	public CataclysmSyncPayload(boolean enabled) {
		this.enabled = enabled;
	}

	public static void register() {
		Network.clientbound.add(new Network.Registration<>(TYPE, STREAM_CODEC, CataclysmSyncPayload::handle, PayloadHandlerThread.MAIN));
	}

	private static void handle(CataclysmSyncPayload payload, PayloadHandlerContext context) {
		CataclysmClientState.receive(payload);
	}

	@Override public void toBytes(ByteBuf output) {
		// readBoolean treats any non-zero byte as true, so only 0 decodes as false.
		output.writeBoolean(enabled);
	}

	@Override public CustomPacketPayload.Type<CataclysmSyncPayload> type() { return TYPE; }

	private static CataclysmSyncPayload decode(ByteBuf input) {
		return new CataclysmSyncPayload(input.readBoolean());
	}
}
