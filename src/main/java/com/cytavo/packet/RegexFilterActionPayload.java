/*
 * A client screen builds the payload and toBytes writes it; on the server, decode rebuilds it
 * through the constructor, so the length check applies to received data too. handle acts only for
 * a server player who is not a spectator and still has the matching filter menu open. It then
 * hands the payload's fields to the filter's edit, and whatever edit returns goes to menu.respond.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.blockentity.machine.RegexFilterBlockEntity;
import com.cytavo.blockentity.machine.RegexFilterRule;
import com.cytavo.inventory.container.RegexFilterMenu;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * One edit of a regex filter's rule list from its screen: the menu and filter it was made in, the
 * rule revision the client saw, and the edit. The server applies it through
 * RegexFilterBlockEntity.edit and stamps the outcome on the menu. Registered by RegexFilterContent.
 */
public final class RegexFilterActionPayload extends ThreadedPayload {
	/**
	 * Sent by ordinal in one unsigned byte, so both sides must list these constants in the same
	 * order.
	 */
	public enum Action { ADD, UPDATE, DELETE, TOGGLE }

	public static final CustomPacketPayload.Type<RegexFilterActionPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:regex_filter_action"));
	public static final StreamCodec<ByteBuf,RegexFilterActionPayload> STREAM_CODEC = streamCodec(RegexFilterActionPayload::decode);
	/**
	 * Container id of the menu the edit was made in, compared with the open menu's containerId in
	 * handle.
	 */
	public final int menu;
	public final BlockPos position;
	public final int revision;
	public final Action action;
	public final int index;
	public final RegexFilterRule.Mode mode;
	public final String expression;

	public RegexFilterActionPayload(int menu,BlockPos position,int revision,Action action,int index,RegexFilterRule.Mode mode,String expression) {
		// Longer expressions are refused before they reach the rule parser.
		if (expression.length() > RegexFilterRule.MAX_LENGTH) throw new IllegalArgumentException("Regex filter expression too long");
		this.menu = menu;
		this.position = position.immutable();
		this.revision = revision;
		this.action = action;
		this.index = index;
		this.mode = mode;
		this.expression = expression;
	}

	/**
	 * Read in the order toBytes writes: menu, position, revision, action ordinal, index, mode
	 * ordinal, expression (at most 4 bytes per character of MAX_LENGTH).
	 */
	private static RegexFilterActionPayload decode(ByteBuf input) {
		int menu = input.readInt();
		BlockPos position = BlockPos.of(input.readLong());
		int revision = input.readInt();
		// Read unsigned, so a byte above 127 becomes a large value that fails the range check
		// rather than a negative index.
		int action = input.readUnsignedByte();
		int index = input.readInt();
		int mode = input.readUnsignedByte();
		// Checked before indexing values(), so an unknown ordinal gives a DecoderException rather
		// than an ArrayIndexOutOfBoundsException.
		if (action >= Action.values().length || mode >= RegexFilterRule.Mode.values().length)
			throw new DecoderException("Invalid regex filter action");
		// An expression longer than MAX_LENGTH characters can still pass this codec limit; the
		// constructor then throws, failing the decode.
		String expression = ByteBufCodecs.stringUtf8(RegexFilterRule.MAX_LENGTH * 4).decode(input);
		return new RegexFilterActionPayload(menu,position,revision,Action.values()[action],index,RegexFilterRule.Mode.values()[mode],expression);
	}

	public static void handle(RegexFilterActionPayload payload,PayloadHandlerContext context) {
		// Payloads from anything other than a non-spectating server player are dropped without an
		// answer.
		if (!(context.player() instanceof ServerPlayer player) || player.isSpectator()) return;
		// The edit must come from the filter menu the player still has open, for the same filter.
		if (!(player.containerMenu instanceof RegexFilterMenu menu) || menu.containerId != payload.menu
				|| !menu.blockEntity().getBlockPos().equals(payload.position) || !menu.stillValid(player))
			return;
		RegexFilterBlockEntity filter = menu.blockEntity();
		// The client's revision is passed unchanged, and the menu gets whatever edit returns,
		// applied or not.
		menu.respond(filter.edit(payload.revision,payload.action,payload.index,payload.mode,payload.expression));
	}

	@Override public void toBytes(ByteBuf output) {
		output.writeInt(menu);
		output.writeLong(position.asLong());
		output.writeInt(revision);
		// One byte holds the ordinal while each enum has at most 256 constants.
		output.writeByte(action.ordinal());
		output.writeInt(index);
		output.writeByte(mode.ordinal());
		ByteBufCodecs.stringUtf8(RegexFilterRule.MAX_LENGTH * 4).encode(output,expression);
	}
	@Override public CustomPacketPayload.Type<RegexFilterActionPayload> type() { return TYPE; }
}
