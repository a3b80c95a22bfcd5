/*
 * Builds the server's reply to an endpoint request: either a captured list of panel endpoints or a
 * refusal carrying a failure outcome. The public constructors normalize the list, then the private
 * one encodes it at once into a byte array capped at 2097152 bytes. If encoding fails or
 * overflows, the response is swapped for a refusal, so the kept response always matches the bytes
 * sent. On the client, decode rebuilds the payload through the same constructor, and handle
 * applies it to the open ControlPanelMenu when the session matches.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.control.EditError;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.EditOutcomeCodec;
import com.cytavo.control.EditPath;
import com.cytavo.control.EditorSession;
import com.cytavo.control.PanelEndpoint;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelWireBudget;
import com.cytavo.inventory.container.ControlPanelMenu;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PanelEndpointPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<PanelEndpointPayload> TYPE =
			new CustomPacketPayload.Type<>(Identifier.parse("cytavo:panel_endpoints"));
	public static final StreamCodec<ByteBuf, PanelEndpointPayload> STREAM_CODEC =
			streamCodec(input -> decode(input));

	/**
	 * Identifies the editing menu the reply belongs to; handle drops the reply when this does not
	 * match the open menu.
	 */
	private final EditorSession session;
	private final Response response;
	/**
	 * Pre-encoded bytes built in the constructor, so toBytes only copies them and cannot fail at
	 * send time.
	 */
	private final byte[] wire;

	private sealed interface Response permits Captured, Refused { }

	private record Captured(List<PanelEndpoint> endpoints, boolean imported) implements Response { }
	private record Refused(EditOutcome.Failure failure) implements Response { }
	/**
	 * Pairs the response with its bytes because encode may return a different response than it was
	 * given.
	 */
	private record Encoded(Response response, byte[] wire) { }

	public PanelEndpointPayload(EditorSession session, List<PanelEndpoint> endpoints) {
		this(session, endpoints, false);
	}

	public PanelEndpointPayload(EditorSession session, List<PanelEndpoint> endpoints, boolean imported) {
		this(session, new Captured(normalize(endpoints), imported));
	}

	/**
	 * The field takes the response from encode, not the argument, so a refusal swapped in during
	 * encoding is what successful and handle see.
	 */
	private PanelEndpointPayload(EditorSession session, Response response) {
		this.session = session;
		Encoded encoded = encode(session, response);
		this.response = encoded.response();
		this.wire = encoded.wire();
	}

	public static PanelEndpointPayload refused(EditorSession session, EditOutcome.Failure failure) {
		return new PanelEndpointPayload(session, new Refused(failure));
	}

	public boolean successful() {
		return response instanceof Captured;
	}

	/**
	 * More than 256 entries throws before encoding, so this escapes the constructor instead of
	 * becoming a refusal. Duplicates by position keep the first entry in order: entries at A, B, A
	 * yield A, B.
	 */
	private static List<PanelEndpoint> normalize(List<PanelEndpoint> endpoints) {
		if (endpoints.size() > 256)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED, EditPath.of(EditPath.Field.LINKS),
					"Endpoint response exceeds its link limit");
		LinkedHashMap<BlockPos, PanelEndpoint> unique = new LinkedHashMap<>();
		for (PanelEndpoint endpoint : endpoints)
			unique.putIfAbsent(endpoint.position(), endpoint);
		return List.copyOf(unique.values());
	}

	private static PanelEndpointPayload decode(ByteBuf input) {
		// Rejects oversized input before reading, matching the 2097152 byte cap the encoder uses.
		if (input.readableBytes() > 2097152)
			throw new DecoderException("Endpoint response exceeds its payload limit");
		EditorSession session = EditorSession.read(input);
		EditOutcome outcome = EditOutcomeCodec.STREAM_CODEC.decode(input);
		// A failure is written without the flag or tag that follow a success, so decoding stops
		// here.
		if (outcome instanceof EditOutcome.Failure failure)
			return refused(session, failure);
		boolean imported = input.readBoolean();
		// A tag without an endpoints list throws through orElseThrow.
		ListTag data = ByteBufCodecs.COMPOUND_TAG.decode(input).getList("endpoints").orElseThrow();
		if (data.size() > 256)
			throw new DecoderException("Endpoint response exceeds its link limit");
		ArrayList<PanelEndpoint> endpoints = new ArrayList<>(data.size());
		for (int index = 0; index < data.size(); index++)
			endpoints.add(PanelEndpoint.read(data.getCompound(index).orElseThrow()));
		return new PanelEndpointPayload(session, endpoints, imported);
	}

	public static void handle(PanelEndpointPayload payload, PayloadHandlerContext context) {
		// Replies for a closed or different menu are ignored silently.
		if (!(context.player().containerMenu instanceof ControlPanelMenu menu)
				|| !payload.session.matches(menu)) return;
		switch (payload.response) {
			case Captured captured -> {
				menu.endpointResult(EditOutcome.SUCCESS);
				menu.endpoints(captured.endpoints());
				// Only positions of endpoints reported as available are passed on as imported
				// links.
				if (captured.imported()) menu.importedLinks(captured.endpoints().stream()
						.filter(PanelEndpoint::available).map(PanelEndpoint::position).toList());
			}
			case Refused refused -> menu.endpointResult(refused.failure());
		}
	}

	/** Encodes eagerly; a response that does not fit is replaced by a refusal. */
	private static Encoded encode(EditorSession session, Response response) {
		// Starts at 1024 bytes and may grow to 2097152; writing past that limit throws
		// IndexOutOfBoundsException, handled below.
		ByteBuf output = Unpooled.buffer(1024, 2097152);
		try {
			try {
				write(output, session, response);
			} catch (PanelFormatException invalid) {
				// Clearing resets the indices so the refusal replaces any partly written success
				// bytes.
				response = new Refused(invalid.outcome());
				output.clear();
				write(output, session, response);
			} catch (IndexOutOfBoundsException capacity) {
				response = new Refused(new EditOutcome.Failure(EditError.LIMIT_EXCEEDED,
						EditPath.of(EditPath.Field.LINKS)));
				output.clear();
				write(output, session, response);
			}
			byte[] wire = new byte[output.readableBytes()];
			output.readBytes(wire);
			return new Encoded(response, wire);
		} finally {
			// Released in finally so the buffer is freed even when the refusal write itself
			// throws.
			output.release();
		}
	}

	private static void write(ByteBuf output, EditorSession session, Response response) {
		session.write(output);
		switch (response) {
			case Refused refused -> EditOutcomeCodec.STREAM_CODEC.encode(output, refused.failure());
			case Captured captured -> {
				EditOutcomeCodec.STREAM_CODEC.encode(output, EditOutcome.SUCCESS);
				output.writeBoolean(captured.imported());
				CompoundTag data = new CompoundTag();
				ListTag list = new ListTag();
				for (PanelEndpoint endpoint : captured.endpoints())
					list.add(endpoint.write());
				data.put("endpoints", list);
				// A PanelFormatException from this budget check is caught by encode and turned
				// into a refusal.
				PanelWireBudget.requireNetworkTag(data, EditPath.of(EditPath.Field.LINKS), 38L);
				ByteBufCodecs.COMPOUND_TAG.encode(output, data);
			}
		}
	}

	@Override
	public void toBytes(ByteBuf output) {
		output.writeBytes(wire);
	}

	@Override
	public CustomPacketPayload.Type<PanelEndpointPayload> type() {
		return TYPE;
	}
}
