package com.cytavo.control;

import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.inventory.container.ControlPanelMenu;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;

/// Open-editor snapshot bound to its current container menu and block revision.
///
/// @param menu current container menu identifier
/// @param id menu-issued session identifier
/// @param position machine whose revision is observed
/// @param revision document revision visible to the menu
public record EditorSession(int menu, UUID id, BlockPos position, long revision) {
	/// Fixed serialized size in bytes.
	public static final int WIRE_BYTES = 36;

	/// Stores an immutable machine address.
	///
	/// @param menu current container menu identifier
	/// @param id menu-issued session identifier
	/// @param position machine whose revision is observed
	/// @param revision document revision visible to the menu
	public EditorSession {
		// Taking an immutable copy stops later changes to a passed MutableBlockPos from altering
		// this session or its equality.
		position = position.immutable();
	}

	/// Captures the identity and revision of an open menu.
	///
	/// @param menu server document menu
	/// @return open-editor token
	public static EditorSession of(ControlPanelMenu menu) {
		return new EditorSession(
			menu.containerId,
			menu.sessionId(),
			((ControlPanelBlockEntity) menu.blockEntity()).getBlockPos(),
			menu.revision()
		);
	}

	/// Reports whether the token exactly matches a server menu.
	///
	/// @param menu server document menu
	/// @return whether the token identifies the current document
	public boolean matches(ControlPanelMenu menu) {
		// Any document change since the snapshot alters the revision, so a token that matches by
		// identity still fails here.
		return this.matchesIdentity(menu) && this.revision == menu.revision();
	}

	/// Reports whether the token identifies the same open menu regardless of document version.
	///
	/// @param menu server document menu
	/// @return whether the menu and target machine are the same
	public boolean matchesIdentity(ControlPanelMenu menu) {
		// Container ids can repeat across menus, so the session id and machine position are
		// compared too.
		return menu.containerId == this.menu
			&& this.id.equals(menu.sessionId())
			&& this.position.equals(((ControlPanelBlockEntity) menu.blockEntity()).getBlockPos());
	}

	/// Appends the fixed session encoding.
	///
	/// @param output destination frame buffer
	public void write(ByteBuf output) {
		// Layout is 4 (menu) + 16 (UUID) + 8 (position as a long) + 8 (revision) = 36 bytes,
		// matching WIRE_BYTES. read must use the same order.
		output.writeInt(this.menu);
		writeUuid(output, this.id);
		BlockPos.STREAM_CODEC.encode(output, this.position);
		output.writeLong(this.revision);
	}

	/// Reads one fixed session encoding.
	///
	/// @param input source frame buffer
	/// @return decoded session snapshot
	public static EditorSession read(ByteBuf input) {
		// Java evaluates arguments left to right, so fields are read in the order write emits
		// them.
		return new EditorSession(
			input.readInt(),
			readUuid(input),
			BlockPos.STREAM_CODEC.decode(input),
			input.readLong()
		);
	}

	/// Appends an identifier as two longs.
	///
	/// @param output destination frame buffer
	/// @param id identifier to encode
	public static void writeUuid(ByteBuf output, UUID id) {
		output.writeLong(id.getMostSignificantBits());
		output.writeLong(id.getLeastSignificantBits());
	}

	/// Reads one identifier written by [#writeUuid].
	///
	/// @param input source frame buffer
	/// @return decoded identifier
	public static UUID readUuid(ByteBuf input) {
		// The most significant half is read first, matching writeUuid.
		return new UUID(input.readLong(), input.readLong());
	}
}
