/*
 * Unchecked IllegalArgumentException that carries an EditError kind and an EditPath location, so a
 * failure can be reported as an EditOutcome.Failure. The message-only constructors use
 * INVALID_DOCUMENT at the root path.
 */
package com.cytavo.control;

/// A structural panel-edit failure with its error kind and location.
public final class PanelFormatException extends IllegalArgumentException {
	private final EditError error;
	private final EditPath path;
	public PanelFormatException(String message) { this(EditError.INVALID_DOCUMENT, EditPath.ROOT, message); }
	public PanelFormatException(String message, Throwable cause) {
		this(EditError.INVALID_DOCUMENT, EditPath.ROOT, message, cause);
	}

	public PanelFormatException(EditError error, EditPath path, String message) {
		this(error, path, message, null);
	}

	public PanelFormatException(EditError error, EditPath path, String message, Throwable cause) {
		super(message, cause);
		this.error = error;
		this.path = path;
	}

	public EditError error() { return error; }

	public EditPath path() { return path; }

	public EditOutcome.Failure outcome() {
		return new EditOutcome.Failure(error, path);
	}

	/**
	 * Returns a new exception whose path is prefix.then(path), keeping the same kind and message.
	 * This exception becomes its cause and is not changed.
	 */
	public PanelFormatException prefixed(EditPath prefix) {
		return new PanelFormatException(error, prefix.then(path), getMessage(), this);
	}
}
