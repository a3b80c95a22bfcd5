/*
 * Serverbound request carrying a menu id, up to 7 chamber radii and a highlight flag. On the main
 * thread the server checks that the sender is a non-spectator server player with this exact menu
 * open and an unassembled core. It then applies the radii and, when highlight is set, runs
 * showOrBuild and answers with an APRConfigurationResultPayload. register adds both this type and
 * that reply type.
 */
package com.cytavo.packet;

import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.blockentity.machine.apr.APRStructureActions;
import com.cytavo.inventory.container.APRConfigurationMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class APRConfigurationPayload extends ThreadedPayload {
	public static final Type<APRConfigurationPayload> TYPE =
			new Type<>(Identifier.parse("cytavo:apr_configuration"));
	public static final StreamCodec<ByteBuf, APRConfigurationPayload> STREAM_CODEC = streamCodec(APRConfigurationPayload::decode);
	private final int menu;
	private final int[] radii;
	private final boolean highlight;
	public APRConfigurationPayload(int menu, int[] radii, boolean highlight) {
		this.menu = menu;
		// Cloned so later edits to the caller's array cannot change a packet already built.
		this.radii = radii.clone();
		this.highlight = highlight;
	}
	private static APRConfigurationPayload decode(ByteBuf input) {
		int menu = input.readInt();
		// The count is bounded before allocation, so a packet cannot request an oversized array.
		int count = input.readUnsignedByte();
		if (count > 7) throw new IllegalArgumentException("Too many APR chambers");
		int[] radii = new int[count];
		for (int index = 0; index < count; ++index) radii[index] = input.readInt();
		return new APRConfigurationPayload(menu, radii, input.readBoolean());
	}

	public static void register() {
		Network.serverbound.add(new Network.Registration<>(
				TYPE, STREAM_CODEC, APRConfigurationPayload::handle, PayloadHandlerThread.MAIN));
		Network.clientbound.add(new Network.Registration<>(APRConfigurationResultPayload.TYPE,
				APRConfigurationResultPayload.STREAM_CODEC, APRConfigurationResultPayload::handle,
				PayloadHandlerThread.MAIN));
	}

	public static void handle(APRConfigurationPayload payload, PayloadHandlerContext context) {
		// Any failed check drops the packet without a reply, even when highlight is set.
		if (!(context.player() instanceof ServerPlayer player) || player.isSpectator() ||
				!(player.containerMenu instanceof APRConfigurationMenu menu) ||
				menu.containerId != payload.menu || !menu.stillValid(player) ||
				((APRCoreBlockEntity) menu.blockEntity()).assembled()) return;
		boolean accepted;
		// An IllegalArgumentException from configure counts as a rejection instead of escaping the
		// handler.
		try {
			accepted = ((APRCoreBlockEntity) menu.blockEntity()).configure(payload.radii);
		} catch (IllegalArgumentException invalid) {
			accepted = false;
		}
		// showOrBuild runs only after configure accepted, and its result becomes the reported
		// outcome.
		if (accepted && payload.highlight)
			accepted = APRStructureActions.showOrBuild((APRCoreBlockEntity) menu.blockEntity(), player);
		// Without highlight the server sends no reply.
		if (payload.highlight)
			PacketWire.sendTo(new APRConfigurationResultPayload(menu.containerId, accepted), player);
	}

	@Override
	public void toBytes(ByteBuf output) {
		// The same 7-radius limit as decode, so the count fits the single byte written below.
		if (radii.length > 7) throw new IllegalArgumentException("Too many APR chambers");
		output.writeInt(this.menu);
		output.writeByte(this.radii.length);
		for (int radius : this.radii) output.writeInt(radius);
		output.writeBoolean(this.highlight);
	}

	@Override
	public Type<APRConfigurationPayload> type() {
		return TYPE;
	}
}
