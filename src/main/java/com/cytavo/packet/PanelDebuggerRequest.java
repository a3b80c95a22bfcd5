/*
 * Handles a client's request to debug one IC10 node on the control panel it has open. The request
 * carries the editor session and the node id. On the server's main thread, `handle` checks the
 * player, the menu and the session revision. It then searches every control's send and receive
 * node systems for the node and replies with a `PanelRuntimeViewPayload`. That reply holds either
 * an IC10 debug snapshot or a refusal with an error code. `register` also adds the clientbound
 * channel for that reply.
 */
package com.cytavo.packet;

import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.control.Control;
import com.cytavo.control.EditError;
import com.cytavo.control.EditOutcome;
import com.cytavo.control.EditorSession;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.RuntimeViewTarget;
import com.cytavo.control.ic10.IC10DebugSnapshot;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.nodes.NodeIC10;
import com.cytavo.inventory.container.ControlPanelMenu;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public final class PanelDebuggerRequest extends ThreadedPayload {
	public static final CustomPacketPayload.Type<PanelDebuggerRequest> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:panel_debugger_request"));
	public static final StreamCodec<ByteBuf,PanelDebuggerRequest> STREAM_CODEC = streamCodec(input -> PanelDebuggerRequest.decode(input));
	private final EditorSession session;
	private final UUID nodeId;
	public PanelDebuggerRequest(EditorSession session,UUID nodeId) { this.session = session; this.nodeId = nodeId; }
	public static void register() {
		Network.serverbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,PanelDebuggerRequest::handle,PayloadHandlerThread.MAIN));
		// The reply payload's clientbound channel is registered here as well, so the reply can be
		// delivered.
		Network.clientbound.add(new Network.Registration<>(PanelRuntimeViewPayload.TYPE,PanelRuntimeViewPayload.STREAM_CODEC,PanelRuntimeViewPayload::handle,PayloadHandlerThread.MAIN));
	}
	private static PanelDebuggerRequest decode(ByteBuf input) { return new PanelDebuggerRequest(EditorSession.read(input),EditorSession.readUuid(input)); }
	public static void handle(PanelDebuggerRequest payload,PayloadHandlerContext context) {
		if(!(context.player() instanceof ServerPlayer player)||player.isSpectator()) return;
		// Requests from a player whose open menu is not this session's control panel menu, or is
		// no longer valid, are dropped without a reply.
		if(!(player.containerMenu instanceof ControlPanelMenu menu)||!payload.session.matches(menu)||!menu.stillValid(player)) return;
		RuntimeViewTarget.Debugger target = new RuntimeViewTarget.Debugger(payload.nodeId);
		ControlPanelBlockEntity panel = (ControlPanelBlockEntity)menu.blockEntity();
		// A session whose revision differs from the panel's configuration version gets a
		// STALE_SESSION refusal rather than a lookup against a configuration that has changed.
		if(payload.session.revision()!=panel.configurationVersion()) {
			PacketWire.sendTo(PanelRuntimeViewPayload.refused(payload.session,target,new EditOutcome.Failure(EditError.STALE_SESSION,target.path())),player);
			return;
		}
		NodeIC10 selected = null;
		// Controls are searched in order, each control's send map before its receive map, and the
		// first match stops the search.
		for(Control control : panel.panel().controls) {
			selected = find(control.sendNodeMap.values(),payload.nodeId);
			if(selected==null) selected = find(control.receiveNodeMap.values(),payload.nodeId);
			if(selected!=null) break;
		}
		// INVALID_IDENTITY covers both an id that is not found and an id that belongs to a node
		// that is not an IC10 node.
		PanelRuntimeViewPayload response = selected==null
			? PanelRuntimeViewPayload.refused(payload.session,target,new EditOutcome.Failure(EditError.INVALID_IDENTITY,target.path()))
			: PanelRuntimeViewPayload.debugger(payload.session,payload.nodeId,IC10DebugSnapshot.from(selected.program.state()));
		PacketWire.sendTo(response,player);
	}
	/**
	 * Searches depth-first: the nodes of each system first, then its subsystems recursively.
	 */
	private static @Nullable NodeIC10 find(Iterable<NodeSystem> systems,UUID identity) {
		for(NodeSystem system : systems) {
			// When the id matches a node that is not an IC10 node, this level returns null, and
			// the caller goes on with the next system or map.
			for(Node node : system.nodes) if(node.id().equals(identity)) return node instanceof NodeIC10 ic10 ? ic10 : null;
			NodeIC10 nested = find(system.subSystems.values(),identity);
			if(nested!=null) return nested;
		}
		return null;
	}
	/**
	 * The session is written first and the node id after it, the order `decode` reads them in.
	 */
	@Override public void toBytes(ByteBuf output) { session.write(output); EditorSession.writeUuid(output,nodeId); }
	@Override public CustomPacketPayload.Type<PanelDebuggerRequest> type() { return TYPE; }
}
