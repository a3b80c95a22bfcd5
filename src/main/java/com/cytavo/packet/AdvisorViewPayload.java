/*
 * Sends an advisor menu's history list from server to client, tagged with the container id and a
 * revision number. toBytes writes the menu id, the revision, an entry count, and then for each
 * entry its id as a long and its warning kind as one ordinal byte; read reverses this and refuses
 * counts that the remaining bytes cannot hold. The client handler passes revision and history to
 * AdvisorMenu.receive only when the open menu is an AdvisorMenu with the matching id, so a packet
 * for a closed menu is dropped.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.inventory.container.AdvisorMenu;
import com.cytavo.items.special.AdvisorHistoryEntry;
import com.cytavo.items.special.AdvisorWarningKind;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class AdvisorViewPayload extends ThreadedPayload {
	public static final Type<AdvisorViewPayload> TYPE = new Type<>(Identifier.parse("cytavo:advisor_view"));
	public static final StreamCodec<ByteBuf, AdvisorViewPayload> STREAM_CODEC = streamCodec(AdvisorViewPayload::read);

	public final int menu;
	public final long revision;
	public final List<AdvisorHistoryEntry> history;
	public AdvisorViewPayload(int menu,long revision,List<AdvisorHistoryEntry> history) {
		this.menu = menu;
		this.revision = revision;
		// List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
		// alter what is sent, and it throws on null elements.
		this.history = List.copyOf(history);
	}

	private static AdvisorViewPayload read(ByteBuf input) {
		int menu = input.readInt();
		long revision = input.readLong();
		int size = input.readInt();
		// each entry takes 9 bytes: a long id and a warning ordinal byte
		if (size < 0 || size > input.readableBytes()/9)
			throw new IllegalArgumentException("Invalid Advisor history size "+size);
		// The bound checked above caps the capacity at readableBytes/9; for example, 90 readable
		// bytes allow a size of 10, and a size of 11 is refused before anything is allocated.
		ArrayList<AdvisorHistoryEntry> history = new ArrayList<>(size);
		for (int index = 0; index < size; index++) {
			// The kind byte is read unsigned (0 to 255) and used as an index into values(), so a
			// value past the last kind throws ArrayIndexOutOfBoundsException.
			history.add(new AdvisorHistoryEntry(
				input.readLong(),
				AdvisorWarningKind.values()[input.readUnsignedByte()]
			));
		}
		return new AdvisorViewPayload(menu,revision,history);
	}

	public static void register() {
		Network.clientbound.add(new Network.Registration<>(
			TYPE,STREAM_CODEC,AdvisorViewPayload::handle,PayloadHandlerThread.MAIN
		));
	}
	private static void handle(AdvisorViewPayload payload,PayloadHandlerContext context) {
		if (!(context.player().containerMenu instanceof AdvisorMenu menu)
			|| menu.containerId != payload.menu)
			return;
		menu.receive(payload.revision,payload.history);
	}
	@Override public void toBytes(ByteBuf output) {
		output.writeInt(menu);
		output.writeLong(revision);
		output.writeInt(history.size());
		for (AdvisorHistoryEntry entry : history) {
			output.writeLong(entry.id());
			// writeByte keeps only the low eight bits of the ordinal, which read takes back as
			// unsigned.
			output.writeByte(entry.warning().ordinal());
		}
	}
	@Override public CustomPacketPayload.Type<AdvisorViewPayload> type() { return TYPE; }
}
