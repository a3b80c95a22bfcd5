/*
 * Client-to-server request for panel endpoint data, in one of three modes: QUERY with explicit
 * positions, IMPORT of positions stored on a multi-detonator in the menu's scratch slot, or
 * RETURN_SCRATCH to hand that item back. The constructor and decode enforce the same framing
 * rules, and toBytes writes fields in the order decode reads them. On the server, handle checks
 * the player, menu, session and revision, then captures endpoints through ControlEventSystem and
 * replies with a PanelEndpointPayload. register wires up both directions, each handled on the main
 * thread.
 */
package com.cytavo.packet;

import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.items.ModDataComponents;
import com.hbm.items.tool.MultiDetonatorItem;
import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.EditError;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.EditPath;
import com.cytavo.control.EditorSession;
import com.cytavo.control.PanelEndpoint;
import com.cytavo.control.PanelFormatException;
import com.cytavo.inventory.container.ControlPanelMenu;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class PanelEndpointRequest extends ThreadedPayload {
	public static final CustomPacketPayload.Type<PanelEndpointRequest> TYPE =
			new CustomPacketPayload.Type<>(Identifier.parse("cytavo:panel_endpoints_request"));
	public static final StreamCodec<ByteBuf, PanelEndpointRequest> STREAM_CODEC =
			streamCodec(input -> decode(input));

	/**
	 * wireId is the byte written by toBytes; decode maps it back and rejects any other value with
	 * a DecoderException.
	 */
	public enum Mode {
		QUERY(0),
		IMPORT(1),
		RETURN_SCRATCH(2);

		private final int wireId;

		Mode(int wireId) {
			this.wireId = wireId;
		}

		private static Mode decode(int wireId) {
			return switch (wireId) {
				case 0 -> QUERY;
				case 1 -> IMPORT;
				case 2 -> RETURN_SCRATCH;
				default -> throw new DecoderException("Invalid panel endpoint request mode");
			};
		}
	}

	private final EditorSession session;
	private final Mode mode;
	private final List<BlockPos> positions;

	public PanelEndpointRequest(EditorSession session, List<BlockPos> positions) {
		this(session, positions, Mode.QUERY);
	}

	public PanelEndpointRequest(EditorSession session, Mode mode) {
		this(session, List.of(), mode);
	}

	/**
	 * The limit is checked before duplicates are removed, so 300 positions fail even if only 10
	 * are distinct. Positions are copied with immutable so later changes to the caller's objects
	 * cannot alter the request.
	 */
	private PanelEndpointRequest(EditorSession session, List<BlockPos> positions, Mode mode) {
		if (positions.size() > 256)
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED, EditPath.of(EditPath.Field.LINKS),
					"Endpoint request exceeds its link limit");
		if (mode != Mode.QUERY && !positions.isEmpty()) throw new IllegalArgumentException(
				"Only endpoint queries carry positions");
		LinkedHashSet<BlockPos> unique = new LinkedHashSet<>();
		for (BlockPos position : positions)
			unique.add(position.immutable());
		this.session = session;
		this.positions = List.copyOf(unique);
		this.mode = mode;
	}

	/**
	 * Also registers PanelDebuggerRequest, so one call sets up all three payloads.
	 */
	public static void register() {
		Network.serverbound.add(new Network.Registration<>(TYPE, STREAM_CODEC,
				PanelEndpointRequest::handle, PayloadHandlerThread.MAIN));
		Network.clientbound.add(new Network.Registration<>(PanelEndpointPayload.TYPE, PanelEndpointPayload.STREAM_CODEC,
				PanelEndpointPayload::handle, PayloadHandlerThread.MAIN));
		PanelDebuggerRequest.register();
	}

	private static PanelEndpointRequest decode(ByteBuf input) {
		EditorSession session = EditorSession.read(input);
		Mode mode = Mode.decode(input.readUnsignedByte());
		// The count is compared with readable bytes divided by eight before the list is allocated;
		// for example a count of 10 with 40 bytes left gives 5, and the request is rejected.
		int count = input.readInt();
		if (count < 0 || count > 256
				|| count > input.readableBytes() / Long.BYTES)
			throw new DecoderException("Endpoint request exceeds its bounded position framing");
		if (mode != Mode.QUERY && count != 0) throw new DecoderException("Only endpoint queries carry positions");
		ArrayList<BlockPos> positions = new ArrayList<>(count);
		for (int index = 0; index < count; index++)
			positions.add(BlockPos.STREAM_CODEC.decode(input));
		return new PanelEndpointRequest(session, positions, mode);
	}

	public static void handle(PanelEndpointRequest payload, PayloadHandlerContext context) {
		// Requests from non-server players, spectators, mismatched sessions or menus no longer
		// valid are dropped without a reply.
		if (!(context.player() instanceof ServerPlayer player) || player.isSpectator()
				|| !(player.containerMenu instanceof ControlPanelMenu menu)
				|| !payload.session.matches(menu) || !menu.stillValid(player)) return;
		// A session whose revision differs from the block entity's configuration version gets a
		// STALE_SESSION refusal, so the client learns its view is out of date.
		if (payload.session.revision() != ((ControlPanelBlockEntity)menu.blockEntity()).configurationVersion()) {
			PacketWire.sendTo(PanelEndpointPayload.refused(payload.session, new EditOutcome.Failure(
					EditError.STALE_SESSION, EditPath.of(EditPath.Field.LINKS))), player);
			return;
		}
		// Returning the scratch item sends no reply.
		if (payload.mode == Mode.RETURN_SCRATCH) {
			menu.returnScratch();
			return;
		}
		List<BlockPos> positions = payload.positions;
		if (payload.mode == Mode.IMPORT) {
			ItemStack stack = menu.scratch.getItem(0);
			// An IMPORT with no multi-detonator in the scratch slot is refused with INVALID_VALUE.
			if (!(stack.getItem() instanceof MultiDetonatorItem)) {
				PacketWire.sendTo(PanelEndpointPayload.refused(payload.session, new EditOutcome.Failure(
						EditError.INVALID_VALUE, EditPath.of(EditPath.Field.LINKS))), player);
				return;
			}
			// A detonator with no stored positions gives an empty list and so an empty import.
			List<Long> stored = stack.getOrDefault(ModDataComponents.DETONATOR_POS_LIST.get(), List.of());
			// Refusing here stops the payload constructor from throwing on more than 256 entries.
			if (stored.size() > 256) {
				PacketWire.sendTo(PanelEndpointPayload.refused(payload.session, new EditOutcome.Failure(
						EditError.LIMIT_EXCEEDED, EditPath.of(EditPath.Field.LINKS))), player);
				return;
			}
			// Stored positions on a multiblock part are redirected to its core
			positions = stored.stream().map(BlockPos::of).distinct().map(position -> {
				long core = MultiblockSurface.indexedCorePacked(player.level(),
						position.getX(), position.getY(), position.getZ());
				return MultiblockSurface.hasCore(core) ? BlockPos.of(core) : position;
			}).distinct().toList();
		}
		ControlEventSystem bus = ControlEventSystem.get(player.level());
		List<PanelEndpoint> endpoints = positions.stream().map(position -> PanelEndpoint.capture(position,
				bus.getControllable(position))).toList();
		// The payload may already be a refusal if encoding failed, which is why successful is
		// checked next.
		PanelEndpointPayload response = new PanelEndpointPayload(payload.session, endpoints,
				payload.mode == Mode.IMPORT);
		// The detonator goes back only when the import was actually captured; after a refusal it
		// stays in the scratch slot.
		if (payload.mode == Mode.IMPORT && response.successful()) menu.returnScratch();
		PacketWire.sendTo(response, player);
	}

	@Override
	public void toBytes(ByteBuf output) {
		// Field order here must match decode: session, mode byte, int count, then the positions.
		session.write(output);
		output.writeByte(mode.wireId);
		output.writeInt(positions.size());
		positions.forEach(position -> BlockPos.STREAM_CODEC.encode(output, position));
	}

	@Override
	public CustomPacketPayload.Type<PanelEndpointRequest> type() {
		return TYPE;
	}
}
