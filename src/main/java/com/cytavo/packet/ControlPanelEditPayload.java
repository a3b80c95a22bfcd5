/*
 * Carries a control panel edit from client to server and applies it on the server. On the client,
 * construction runs encodeRequest, which checks the definition, reduces the variable edits and
 * serializes the session plus an NBT envelope into bytes held in Accepted; any failure becomes a
 * Rejected outcome that validationFailure exposes and toBytes refuses to send. On the server,
 * decode rebuilds the session and envelope and keeps the raw bytes. handle then checks the player,
 * menu identity, prior application and revision before merging the edit into the host block entity
 * and replying with ControlPanelEditResultPayload. register also binds the editor and result
 * payloads clientbound.
 */
package com.cytavo.packet;

import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.EditError;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.EditPath;
import com.cytavo.control.EditorSession;
import com.cytavo.control.PanelEditEnvelope;
import com.cytavo.control.PanelEditMerge;
import com.cytavo.control.PanelEditTransaction;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelWireBudget;
import com.cytavo.control.VariableEdit;
import com.cytavo.control.VariableEditsCodec;
import com.cytavo.control.types.DataValueFormatException;
import com.cytavo.inventory.container.ControlPanelMenu;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/// Serverbound panel edit proposal; its wire form is encoded once at construction.
public final class ControlPanelEditPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<ControlPanelEditPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:panel_edit"));
	public static final StreamCodec<ByteBuf, ControlPanelEditPayload> STREAM_CODEC = streamCodec(ControlPanelEditPayload::decode);

	/**
	 * Each payload holds one of the two: the decoded edit with its wire bytes, or the failure
	 * found while building it.
	 */
	private sealed interface EditRequest permits Accepted, Rejected { }
	/**
	 * wire holds the exact bytes of the session plus the envelope, so toBytes replays them without
	 * encoding again.
	 */
	private record Accepted(PanelEditTransaction.Document document,List<VariableEdit> variables,byte[] wire) implements EditRequest { }
	private record Rejected(EditOutcome.Failure failure) implements EditRequest { }

	/**
	 * Session identity (menu id, session UUID, position, revision) that handle uses to match the
	 * open menu and detect stale edits.
	 */
	private final EditorSession authority;
	private final EditRequest edited;

	public ControlPanelEditPayload(BlockPos position,int menu,UUID session,long revision,PanelEditTransaction.Document definition,List<VariableEdit> variables) {
		this(new EditorSession(menu,session,position,revision),definition,variables);
	}

	public ControlPanelEditPayload(EditorSession authority,PanelEditTransaction.Document definition,List<VariableEdit> variables) {
		this(authority,encodeRequest(authority,definition,variables));
	}

	private ControlPanelEditPayload(EditorSession authority,EditRequest edited) {
		this.authority = authority;
		this.edited = edited;
	}

	public static void register() {
		Network.serverbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,ControlPanelEditPayload::handle,PayloadHandlerThread.MAIN));
		// The clientbound partners are registered here too, so a single register call sets up the
		// whole request and reply exchange.
		Network.clientbound.add(new Network.Registration<>(
			ControlPanelEditorPayload.TYPE,
			ControlPanelEditorPayload.STREAM_CODEC,
			ControlPanelEditorPayload::handle,
			PayloadHandlerThread.MAIN
		));
		Network.clientbound.add(new Network.Registration<>(
			ControlPanelEditResultPayload.TYPE,
			ControlPanelEditResultPayload.STREAM_CODEC,
			ControlPanelEditResultPayload::handle,
			PayloadHandlerThread.MAIN
		));
	}

	private static ControlPanelEditPayload decode(ByteBuf input) {
		// Checked before reading anything: more than 2097152 readable bytes fails the whole
		// decode, the same cap encodeRequest uses.
		if (input.readableBytes() > 2097152)
			throw new DecoderException("Panel edit exceeds its payload limit");
		// The start index is kept so the bytes consumed by the session and tag can be copied
		// afterwards.
		int start = input.readerIndex();
		EditorSession authority = EditorSession.read(input);
		// The session read and tag decode sit outside the try below, so a malformed session or tag
		// fails decoding instead of becoming Rejected.
		CompoundTag tag = ByteBufCodecs.COMPOUND_TAG.decode(input);
		EditRequest request;
		try {
			// The envelope must hold exactly the keys definition and variables; a missing or extra
			// key is a format failure.
			if (!tag.keySet().equals(Set.of("definition","variables")))
				throw new PanelFormatException("Invalid editor transaction envelope");
			var definition = PanelEditTransaction.decode(tag.getCompound("definition")
				.orElseThrow(()->new PanelFormatException("Missing editor definition")));
			var variables = VariableEditsCodec.decode(tag.getCompound("variables")
				.orElseThrow(()->new PanelFormatException("Missing variable operations")));
			// Length is the bytes consumed since start; if the session and tag took 340 bytes, the
			// array is 340 bytes.
			byte[] wire = new byte[input.readerIndex()-start];
			// getBytes copies without moving readerIndex, so the buffer stays positioned after the
			// tag.
			input.getBytes(start,wire);
			request = new Accepted(definition,variables,wire);
		} catch (PanelFormatException invalid) {
			// Format and value errors still yield a payload, so handle can reply to the client
			// with that failure.
			request = new Rejected(invalid.outcome());
		} catch (DataValueFormatException invalid) {
			request = invalidValue();
		}
		return new ControlPanelEditPayload(authority,request);
	}

	private static EditRequest encodeRequest(EditorSession authority,PanelEditTransaction.Document definition,List<VariableEdit> variables) {
		try {
			PanelEditTransaction.requireCanonicalPrototypes(definition);
			// The list returned by lastIntent, not the caller's list, is what gets serialized and
			// kept in Accepted.
			var operations = VariableEditsCodec.lastIntent(variables);
			var serialized = PanelEditEnvelope.create(definition.encode(),operations);
			// Initial capacity 1024 and maximum 2097152; writing past the maximum throws
			// IndexOutOfBoundsException, which is turned into LIMIT_EXCEEDED below.
			ByteBuf encoded = Unpooled.buffer(1024,2097152);
			try {
				authority.write(encoded);
				// The session bytes already written (writerIndex) are passed in so the budget
				// check counts them alongside the tag.
				PanelWireBudget.requireNetworkTag(serialized,EditPath.of(EditPath.Field.DOCUMENT),encoded.writerIndex());
				try {
					ByteBufCodecs.COMPOUND_TAG.encode(encoded,serialized);
				} catch (IndexOutOfBoundsException capacity) {
					return new Rejected(new EditOutcome.Failure(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.DOCUMENT)));
				}
				byte[] bytes = new byte[encoded.readableBytes()];
				encoded.readBytes(bytes);
				return new Accepted(definition,operations,bytes);
			} finally {
				// Runs on every path, including the early Rejected return, and only after the
				// bytes have been copied out.
				encoded.release();
			}
		} catch (PanelFormatException invalid) {
			return new Rejected(invalid.outcome());
		} catch (DataValueFormatException invalid) {
			return invalidValue();
		}
	}

	private static Rejected invalidValue() {
		return new Rejected(new EditOutcome.Failure(EditError.INVALID_VALUE,EditPath.ROOT));
	}

	/// Refusal found while encoding or decoding the edit, or null if it was accepted.
	public EditOutcome.@Nullable Failure validationFailure() {
		return edited instanceof Rejected rejected ? rejected.failure : null;
	}

	public static void handle(ControlPanelEditPayload payload,PayloadHandlerContext context) {
		// Non-server players and spectators are ignored without a reply.
		if (!(context.player() instanceof ServerPlayer player) || player.isSpectator())
			return;
		// A wrong menu type, a mismatched session identity or a menu the player can no longer use
		// is dropped with no reply.
		if (!(player.containerMenu instanceof ControlPanelMenu menu)
			|| !payload.authority.matchesIdentity(menu)
			|| !menu.stillValid(player))
			return;
		ControlPanelBlockEntity host = (ControlPanelBlockEntity)menu.blockEntity();
		// A menu that already applied an edit answers SUCCESS again without reapplying, so a
		// repeated send changes nothing.
		if (menu.applied()) {
			reply(player,menu,EditOutcome.SUCCESS);
			return;
		}
		// Both the menu's revision and the host's configuration version must equal the session's;
		// for example, session revision 4 against host version 5 gets STALE_SESSION.
		if (payload.authority.revision() != menu.revision() || payload.authority.revision() != host.configurationVersion()) {
			reply(player,menu,new EditOutcome.Failure(EditError.STALE_SESSION,EditPath.ROOT));
			return;
		}
		if (!(payload.edited instanceof Accepted accepted)) {
			// The sealed interface permits only Accepted and Rejected, so this cast cannot fail.
			reply(player,menu,((Rejected)payload.edited).failure);
			return;
		}
		ControlPanel replacement;
		try {
			// Merges against the menu's original and the host's current panel; the host is
			// replaced only after prepare succeeds, so a failure leaves it untouched.
			replacement = PanelEditMerge.prepare(menu.original(),accepted.document,accepted.variables,host.panel());
		} catch (PanelFormatException invalid) {
			reply(player,menu,invalid.outcome());
			return;
		} catch (DataValueFormatException invalid) {
			reply(player,menu,invalidValue().failure);
			return;
		}
		host.replacePanel(replacement);
		// Later payloads for this menu take the early SUCCESS path above.
		menu.applied(true);
		reply(player,menu,EditOutcome.SUCCESS);
	}

	private static void reply(ServerPlayer player,ControlPanelMenu menu,EditOutcome outcome) {
		// The reply carries the container id and session id so the client handler can match it to
		// its open menu.
		PacketWire.sendTo(new ControlPanelEditResultPayload(menu.containerId,menu.sessionId(),outcome),player);
	}

	@Override public void toBytes(ByteBuf output) {
		if (edited instanceof Accepted accepted)
			output.writeBytes(accepted.wire);
		else {
			var failure = ((Rejected)edited).failure;
			// Sending a Rejected payload throws here; validationFailure reports that case
			// beforehand.
			throw new PanelFormatException(
				failure.error(),failure.path(),"Cannot encode a refused panel edit"
			);
		}
	}

	@Override public CustomPacketPayload.Type<ControlPanelEditPayload> type() { return TYPE; }
}
