/*
 * Carries a camera shake to a client: an optional block position plus an `OperatorShakeSettings`
 * holding one flag, five floats, four doubles and one int. `toBytes` writes a presence flag for
 * the position and then each setting, and `STREAM_CODEC` reads them back in exactly that order.
 * The main-thread handler turns the block position into the block's centre point and passes it,
 * with the settings, to `DfcCameraEffects.operatorShake`.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.render.DfcCameraEffects;
import com.cytavo.command.OperatorShakeSettings;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class OperatorShakePayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<OperatorShakePayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:operator_shake"));
	public static final StreamCodec<ByteBuf,OperatorShakePayload> STREAM_CODEC = streamCodec(input -> {
		// A leading boolean tells whether three ints for the position follow; when it is false the
		// payload holds a null position.
		BlockPos position = input.readBoolean() ? new BlockPos(input.readInt(),input.readInt(),input.readInt()) : null;
		// Java evaluates constructor arguments left to right, so these reads take the fields in
		// the order `toBytes` wrote them: smooth, range, intensity, curve, speed, duration, blur
		// dulling, blur exponent, bloom dulling, bloom exponent, ease.
		return new OperatorShakePayload(
			position,new OperatorShakeSettings(
				input.readBoolean(),
				input.readFloat(),
				input.readFloat(),
				input.readFloat(),
				input.readFloat(),
				input.readFloat(),
				input.readDouble(),
				input.readDouble(),
				input.readDouble(),
				input.readDouble(),
				input.readInt()
			)
		);
	});
	public final BlockPos position;
	public final OperatorShakeSettings settings;
	public OperatorShakePayload(BlockPos position,OperatorShakeSettings settings) {
		// An immutable copy is stored so a mutable position handed in by the caller cannot change
		// after the payload is built; null is kept as null.
		this.position = position==null ? null : position.immutable();
		this.settings = settings;
	}
	public static void register() {
		Network.clientbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,OperatorShakePayload::handle,PayloadHandlerThread.MAIN));
	}
	private static void handle(OperatorShakePayload payload,PayloadHandlerContext context) {
		DfcCameraEffects.operatorShake(
			payload.position==null ? null : Vec3.atCenterOf(payload.position),
			payload.settings
		);
	}
	@Override public void toBytes(ByteBuf output) {
		// The flag goes first so the reader knows whether to read the coordinates; any change to
		// this layout must be made in `STREAM_CODEC` too.
		output.writeBoolean(position!=null);
		if(position!=null) {
			output.writeInt(position.getX());
			output.writeInt(position.getY());
			output.writeInt(position.getZ());
		}
		output.writeBoolean(settings.smooth());
		output.writeFloat(settings.range());
		output.writeFloat(settings.intensity());
		output.writeFloat(settings.curve());
		output.writeFloat(settings.speed());
		output.writeFloat(settings.duration());
		output.writeDouble(settings.blurDulling());
		output.writeDouble(settings.blurExponent());
		output.writeDouble(settings.bloomDulling());
		output.writeDouble(settings.bloomExponent());
		output.writeInt(settings.ease());
	}
	@Override public CustomPacketPayload.Type<OperatorShakePayload> type() { return TYPE; }
}
