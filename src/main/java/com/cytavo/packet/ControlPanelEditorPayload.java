/*
 * Carries an editor session and a panel document, and serializes both once, in the constructor,
 * into a private byte array that toBytes copies out unchanged. The constructor encodes the
 * document to a tag, checks that tag against PanelWireBudget, and writes the session followed by
 * the tag into a capped staging buffer. decode reads the same two parts in the same order and
 * passes them back through the constructor, so a received payload is re-encoded and re-checked
 * against the budget too. handle hands the parts to the player's open ControlPanelMenu, but only
 * when the session matches that menu.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.control.EditPath;
import com.cytavo.control.EditorSession;
import com.cytavo.control.PanelEditTransaction;
import com.cytavo.control.PanelWireBudget;
import com.cytavo.inventory.container.ControlPanelMenu;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ControlPanelEditorPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<ControlPanelEditorPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:panel_editor"));
	public static final StreamCodec<ByteBuf,ControlPanelEditorPayload> STREAM_CODEC = streamCodec(b -> decode(b));
	private final EditorSession session;
	private final PanelEditTransaction.Document definition;
	private final byte[] wire;

	public ControlPanelEditorPayload(EditorSession session,PanelEditTransaction.Document definition) {
		this.session = session;
		this.definition = definition;
		CompoundTag encoded = definition.encode();
		PanelWireBudget.requireNetworkTag(encoded,EditPath.of(EditPath.Field.DOCUMENT),36L);
		// The staging buffer starts at 1024 bytes and may grow to at most 2097152; a write past
		// that cap makes Netty throw instead of growing further.
		ByteBuf staged = Unpooled.buffer(
			1024,
			2097152
		);
		// Releasing in finally frees the staging buffer even when a session or tag write throws;
		// only the copied array outlives the constructor.
		try {
			session.write(staged);
			ByteBufCodecs.COMPOUND_TAG.encode(staged,encoded);
			// The array is sized to exactly the bytes written, so wire holds the session bytes
			// immediately followed by the tag bytes.
			this.wire = new byte[staged.readableBytes()];
			staged.readBytes(this.wire);
		} finally {
			staged.release();
		}
	}

	private static ControlPanelEditorPayload decode(ByteBuf buffer) {
		// This uses the same 2097152-byte cap as the staging buffer, so anything the constructor
		// can produce also passes this check.
		if (buffer.readableBytes() > 2097152)
			throw new DecoderException("Editor definition exceeds its payload limit");
		// The argument order reads the session first and then the tag, which must match the write
		// order in the constructor.
		return new ControlPanelEditorPayload(
			EditorSession.read(buffer),
			PanelEditTransaction.decode(ByteBufCodecs.COMPOUND_TAG.decode(buffer))
		);
	}

	/**
	 * If another menu is open or the session does not match, the payload is dropped silently.
	 */
	public static void handle(ControlPanelEditorPayload payload,PayloadHandlerContext context) {
		if (context.player().containerMenu instanceof ControlPanelMenu menu
			&& payload.session.matchesIdentity(menu))
			menu.initializeEditor(payload.session,payload.definition);
	}

	public void toBytes(ByteBuf buf) { buf.writeBytes(this.wire); }
	public CustomPacketPayload.Type<ControlPanelEditorPayload> type() { return TYPE; }
}
