/*
 * Describes an alkali fire effect at a world position with a period from 1 to 6, for client-side
 * particle code. decode builds through the constructor, so the same validation runs when sending
 * and when receiving. It defines no register method; handleClient passes the whole payload to
 * CursedParticlePayloadHandlers.alkaliFire.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.client.CursedParticlePayloadHandlers;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class AlkaliFirePayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<AlkaliFirePayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:alkali_fire"));
	public static final StreamCodec<ByteBuf, AlkaliFirePayload> STREAM_CODEC = streamCodec(AlkaliFirePayload::decode);

	public final double x;
	public final double y;
	public final double z;
	public final int period;

	public AlkaliFirePayload(double x,double y,double z,int period) {
		// A period of 0 or 7 is refused, and coordinates must not be NaN or infinite.
		if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || period < 1 || period > 6)
			throw new IllegalArgumentException("Invalid alkali fire location or period");
		this.x = x;
		this.y = y;
		this.z = z;
		this.period = period;
	}

	private static AlkaliFirePayload decode(ByteBuf input) {
		// period is read as an unsigned byte, so values from 7 to 255 reach the constructor and
		// throw there.
		return new AlkaliFirePayload(input.readDouble(),input.readDouble(),input.readDouble(),input.readUnsignedByte());
	}

	public static void handleClient(AlkaliFirePayload payload,PayloadHandlerContext context) {
		CursedParticlePayloadHandlers.alkaliFire(payload);
	}

	@Override public void toBytes(ByteBuf output) {
		output.writeDouble(x);
		output.writeDouble(y);
		output.writeDouble(z);
		// Only the low byte of period is written, which is enough because the constructor limits
		// it to 1 to 6.
		output.writeByte(period);
	}

	@Override public CustomPacketPayload.Type<AlkaliFirePayload> type() {
		return TYPE;
	}
}
