package com.cytavo.control.nodes;

import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelTagRead;

import net.minecraft.nbt.CompoundTag;

/**
 * Centralizes persisted-node enum decoding so invalid saves fail as data-format errors.
 */
public final class NodeOptions {
	private NodeOptions() {}

	/**
	 * Reads a required enum name from node NBT and reports malformed values as persisted data errors.
	 * @param tag storage container owned by the node being reconstructed
	 * @param key persisted enum option key owned by that node type
	 * @param type enum type that defines the valid stored constant names
	 * @param <E> concrete enum type selected by the caller
	 * @return enum constant named by the tag value
	 * @throws PanelFormatException when the stored value does not name a constant of {@code type}
	 */
	public static <E extends Enum<E>> E read(CompoundTag tag, String key, Class<E> type) {
		// Enum.valueOf matches exact constant names, case included. A mismatch is rethrown with
		// the key and the stored text.
		String value = PanelTagRead.text(tag, key, 128);
		try {
			return Enum.valueOf(type, value);
		} catch (IllegalArgumentException ex) {
			throw new PanelFormatException("Invalid node option " + key + ": " + value, ex);
		}
	}
}
