/*
 * Serverbound reply in the digamma exchange, with two kinds. PANEL_ACK returns a token that the
 * server issued with a panel effect. BACKSTAB asks the server to apply a backstab to the sender,
 * who then receives DigammaEffectPayload's BACKSTAB effect. Both kinds travel as an unsigned byte
 * kind, an int token and a boolean. Decoding goes through the constructor, so malformed kinds fail
 * before handle runs.
 */
package com.cytavo.packet;

import com.hbm.lib.ModDamageTypes;
import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.hbm.util.ContaminationUtil;
import com.cytavo.extprop.DigammaPlayerState;
import com.cytavo.world.biome.CursedBiomes;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class DigammaActionPayload extends ThreadedPayload {
	public static final int BACKSTAB = 0;
	public static final int PANEL_ACK = 1;
	public static final CustomPacketPayload.Type<DigammaActionPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:digamma_action"));
	public static final StreamCodec<ByteBuf,DigammaActionPayload> STREAM_CODEC = streamCodec(input -> new DigammaActionPayload(input.readUnsignedByte(),input.readInt(),input.readBoolean()));
	private final int kind,token;
	private final boolean forced;

	public DigammaActionPayload(int kind,int token,boolean forced) {
		// Only kinds 0 and 1 are valid, and a BACKSTAB must carry token 0; for example (1, 42,
		// false) passes, while (0, 5, false) throws.
		if (kind<BACKSTAB||kind>PANEL_ACK||kind==BACKSTAB&&token!=0) throw new IllegalArgumentException("Invalid Digamma action");
		this.kind = kind;
		this.token = token;
		this.forced = forced;
	}
	public static void register() { Network.serverbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,DigammaActionPayload::handle,PayloadHandlerThread.MAIN)); }
	private static void handle(DigammaActionPayload payload,PayloadHandlerContext context) {
		if (!(context.player() instanceof ServerPlayer player))return;
		DigammaPlayerState state = (DigammaPlayerState)player;
		if (payload.kind==PANEL_ACK) {
			// The forced data is applied only when cytavo$consumePanelGrant accepts the token; a
			// token the state does not accept yields nothing, even with forced set.
			if (state.cytavo$consumePanelGrant(payload.token)&&payload.forced) ContaminationUtil.applyDigammaData(player,0.2F);
			return;
		}
		// The client flag only skips the biome check; every other condition is checked here.
		if (player.isCreative() || player.isSpectator() || player.getHealth() <= 6) return;
		// Unless forced, the player must be standing in the crater biome at their block position.
		if (!payload.forced && !player.level().getBiome(player.blockPosition()).is(CursedBiomes.DIGAMMA_CRATER)) return;
		// The player's state decides, from the current game time, whether a backstab may happen
		// now.
		if (!state.cytavo$allowBackstab(player.level().getGameTime())) return;
		// Deals 4 blood loss damage, and the health gate above ensures the player had more than 6
		// before this hit. If the hurt is refused, no client effect is sent.
		if (!player.hurtServer(player.level(),player.damageSources().source(ModDamageTypes.BLOOD_LOSS),4)) return;
		((Entity)player).syncVelocity = false;
		// Kind 1 with token 0 is BACKSTAB, the only token that the effect constructor allows for
		// that kind.
		PacketWire.sendTo(new DigammaEffectPayload(1,0),player);
	}
	@Override public void toBytes(ByteBuf output) {
		output.writeByte(kind);
		output.writeInt(token);
		output.writeBoolean(forced);
	}
	@Override public Type<DigammaActionPayload> type() { return TYPE; }
}
