package com.cytavo.control;

/// Bounded routine reason returned to a control-panel editor.
public enum EditError {
	/// Editor session no longer identifies the current open panel.
	STALE_SESSION("stale"),
	/// Document is invalid.
	INVALID_DOCUMENT("invalid_document"),
	/// Field value is invalid.
	INVALID_VALUE("invalid_value"),
	/// Submitted geometry is invalid.
	INVALID_GEOMETRY("invalid_geometry"),
	/// Submitted control footprints overlap.
	OVERLAP("overlap"),
	/// Submitted control does not fit inside the canvas.
	OVERHANG("overhang"),
	/// Submitted node graph is invalid.
	INVALID_GRAPH("invalid_graph"),
	/// Submitted link connects incompatible ports.
	INCOMPATIBLE_PORT("incompatible_port"),
	/// Submitted edit references an unknown node.
	UNKNOWN_NODE("unknown_node"),
	/// Submitted identity is invalid.
	INVALID_IDENTITY("invalid_identity"),
	/// Submitted document exceeds a limit.
	LIMIT_EXCEEDED("limit_exceeded");

	/**
	 * The id is both the wire form and the translation-key suffix. Renaming one breaks decoding by
	 * the peer and existing translations.
	 */
	private final String id;

	EditError(String id) {
		this.id = id;
	}

	/// Stable wire identifier for the reason.
	///
	/// @return wire identifier
	public String id() {
		return this.id;
	}

	/// Translation key for the reason.
	///
	/// @return translation key
	public String translationKey() {
		// Example: OVERLAP gives "gui.cytavo.control_panel.edit.overlap".
		return "gui.cytavo.control_panel.edit." + this.id;
	}

	/// Resolves a wire identifier to its reason.
	///
	/// @param id wire identifier
	/// @return corresponding reason
	/// @throws IllegalArgumentException if the identifier is unknown
	public static EditError fromId(String id) {
		// A null id matches no constant, because equals(null) is false, so it also ends in
		// IllegalArgumentException.
		for (var error : values())
			if (error.id.equals(id))
				return error;
		throw new IllegalArgumentException("Unknown panel edit result " + id);
	}
}
