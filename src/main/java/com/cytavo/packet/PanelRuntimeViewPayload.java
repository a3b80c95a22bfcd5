/*
 * The factories fix the kind and set only the fields that kind uses, leaving the rest null. The
 * constructor writes session, kind and body into a staging buffer capped at LIMIT and keeps the
 * bytes, and toBytes replays them unchanged. On the client, decode reads the same layout back
 * through the same factories, and handle dispatches on kind to the open ControlPanelMenu.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.EditOutcomeCodec;
import com.cytavo.control.EditPath;
import com.cytavo.control.EditorSession;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelWireBudget;
import com.cytavo.control.RuntimeVariableSnapshot;
import com.cytavo.control.RuntimeViewTarget;
import com.cytavo.control.ic10.IC10DebugSnapshot;
import com.cytavo.inventory.container.ControlPanelMenu;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The server's answer to a read-only runtime view of a control panel: the panel variables when an
 * editor opens, an IC10 node's debugger snapshot on request, or a refusal naming the view and why.
 * Like ControlPanelEditorPayload it encodes once, in the constructor, and decodes through the same
 * constructor, so a received tag is checked against the network budget again. Registered, with
 * its request, by PanelDebuggerRequest.
 */
public final class PanelRuntimeViewPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<PanelRuntimeViewPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:panel_runtime_view"));
	public static final StreamCodec<ByteBuf,PanelRuntimeViewPayload> STREAM_CODEC = streamCodec(b -> decode(b));
	/** Same hard limit as the editor definition. */
	private static final int LIMIT = 2097152;
	/**
	 * Kind byte written right after the session; decode rejects any other value, and handle treats
	 * anything not VARIABLES or DEBUGGER as a refusal.
	 */
	private static final byte VARIABLES = 0;
	private static final byte DEBUGGER = 1;
	private static final byte REFUSED = 2;

	private final EditorSession session;
	private final byte kind;
	private final @Nullable RuntimeVariableSnapshot variables;
	private final @Nullable UUID node;
	private final @Nullable IC10DebugSnapshot snapshot;
	private final @Nullable RuntimeViewTarget target;
	private final EditOutcome.@Nullable Failure failure;
	/**
	 * The encoded body, filled once by the constructor; toBytes writes it and bodyCapacity reports
	 * its length.
	 */
	private final byte[] wire;

	private PanelRuntimeViewPayload(EditorSession session,byte kind,@Nullable RuntimeVariableSnapshot variables,@Nullable UUID node,
			@Nullable IC10DebugSnapshot snapshot,@Nullable RuntimeViewTarget target,EditOutcome.@Nullable Failure failure) {
		this.session = session;
		this.kind = kind;
		this.variables = variables;
		this.node = node;
		this.snapshot = snapshot;
		this.target = target;
		this.failure = failure;
		// Starts at 256 bytes and may grow only to LIMIT, so an oversized answer throws here
		// instead of being sent.
		ByteBuf staged = Unpooled.buffer(256,LIMIT);
		try {
			session.write(staged);
			staged.writeByte(kind);
			switch (kind) {
				case VARIABLES -> {
					// Non-null here, because only the variables factory chooses this kind.
					CompoundTag tag = variables.encode();
					// The extra 1 byte is the kind byte written ahead of the tag; the debugger
					// case adds 16 more for the node UUID.
					PanelWireBudget.requireNetworkTag(tag,EditPath.of(EditPath.Field.VARIABLES),EditorSession.WIRE_BYTES + 1L);
					ByteBufCodecs.COMPOUND_TAG.encode(staged,tag);
				}
				case DEBUGGER -> {
					EditorSession.writeUuid(staged,node);
					CompoundTag tag = snapshot.encode();
					// Budget failures are reported under the same debugger target that a refusal
					// of this view names.
					PanelWireBudget.requireNetworkTag(tag,new RuntimeViewTarget.Debugger(node).path(),EditorSession.WIRE_BYTES + 17L);
					ByteBufCodecs.COMPOUND_TAG.encode(staged,tag);
				}
				// Reached only through refused, which is the only factory that sets target and
				// failure.
				default -> {
					target.write(staged);
					EditOutcomeCodec.STREAM_CODEC.encode(staged,failure);
				}
			}
			// Copies out the readable bytes before the finally releases the buffer, so wire holds
			// no reference to it.
			this.wire = new byte[staged.readableBytes()];
			staged.readBytes(this.wire);
		} finally {
			// Runs even when a budget check or encode throws, so a failed answer does not leak the
			// buffer.
			staged.release();
		}
	}

	/** The panel variables captured when an editor opened. */
	public static PanelRuntimeViewPayload variables(EditorSession session,RuntimeVariableSnapshot snapshot) {
		return new PanelRuntimeViewPayload(session,VARIABLES,snapshot,null,null,null,null);
	}

	/** The debugger snapshot of one IC10 node. */
	public static PanelRuntimeViewPayload debugger(EditorSession session,UUID node,IC10DebugSnapshot snapshot) {
		return new PanelRuntimeViewPayload(session,DEBUGGER,null,node,snapshot,null,null);
	}

	/** A refused view, so the client always gets an answer. */
	public static PanelRuntimeViewPayload refused(EditorSession session,RuntimeViewTarget target,EditOutcome.Failure failure) {
		return new PanelRuntimeViewPayload(session,REFUSED,null,null,null,target,failure);
	}

	/**
	 * A tag the client cannot read is turned into a refusal of that view, with the decoder's
	 * error and path, rather than failing the connection.
	 */
	private static PanelRuntimeViewPayload decode(ByteBuf buffer) {
		// Rejects an over-limit frame before any field is read.
		if (buffer.readableBytes() > LIMIT)
			throw new DecoderException("Panel runtime view exceeds its payload limit");
		// Reads in the constructor's write order: session, kind, then that kind's body.
		EditorSession session = EditorSession.read(buffer);
		byte kind = buffer.readByte();
		switch (kind) {
			case VARIABLES -> {
				// Sits outside the try, so a tag that cannot be decoded at all still throws out of
				// decode; only a PanelFormatException from RuntimeVariableSnapshot becomes a
				// refusal.
				CompoundTag tag = ByteBufCodecs.COMPOUND_TAG.decode(buffer);
				try {
					// Going through the factory encodes again, so the network budget is checked on
					// the receiving side too.
					return variables(session,RuntimeVariableSnapshot.decode(tag));
				} catch (PanelFormatException error) {
					return refused(session,RuntimeViewTarget.Variables.INSTANCE,error.outcome());
				}
			}
			case DEBUGGER -> {
				// Read before the tag, so a refusal of this view can still name the node.
				UUID node = EditorSession.readUuid(buffer);
				CompoundTag tag = ByteBufCodecs.COMPOUND_TAG.decode(buffer);
				try {
					return debugger(session,node,IC10DebugSnapshot.decode(tag));
				} catch (PanelFormatException error) {
					return refused(session,new RuntimeViewTarget.Debugger(node),error.outcome());
				}
			}
			case REFUSED -> {
				RuntimeViewTarget target = RuntimeViewTarget.read(buffer);
				// Any decoded outcome that is not a Failure fails the whole decode.
				if (!(EditOutcomeCodec.STREAM_CODEC.decode(buffer) instanceof EditOutcome.Failure failure))
					throw new DecoderException("Panel runtime refusal without a failure");
				return refused(session,target,failure);
			}
			default -> throw new DecoderException("Unsupported panel runtime view answer " + kind);
		}
	}

	/** Ignored unless the open menu is the panel editor of this session. */
	public static void handle(PanelRuntimeViewPayload payload,PayloadHandlerContext context) {
		// Answers are dropped without a reply when no panel editor is open or its session does not
		// match.
		if (!(context.player().containerMenu instanceof ControlPanelMenu menu) || !payload.session.matchesIdentity(menu))
			return;
		// Each branch passes only the fields set for that kind, so the menu receives non-null
		// arguments.
		switch (payload.kind) {
			case VARIABLES -> menu.receiveRuntimeVariables(payload.session,payload.variables);
			case DEBUGGER -> menu.receiveDebugger(payload.session,payload.node,payload.snapshot);
			default -> menu.refuseRuntimeView(payload.session,payload.target,payload.failure);
		}
	}

	/** Replays the cached bytes, in the order decode reads them. */
	@Override public void toBytes(ByteBuf buf) { buf.writeBytes(this.wire); }
	/**
	 * The cached length, which is exactly what toBytes writes.
	 */
	@Override protected int bodyCapacity() { return wire.length; }
	@Override public CustomPacketPayload.Type<PanelRuntimeViewPayload> type() { return TYPE; }
}
