package com.cytavo.control;

/// Result of a control-panel editor action.
public sealed interface EditOutcome permits EditOutcome.Success, EditOutcome.Failure {
	/// Shared empty-success value.
	Success SUCCESS = new Success();

	/// Accepted editor action.
	record Success() implements EditOutcome {
	}

	/// Rejected editor action with a bounded diagnostic path.
	///
	/// @param error routine rejection reason
	/// @param path bounded field or sparse-table path
	record Failure(EditError error, EditPath path) implements EditOutcome {
	}

	/// Reports whether the action was accepted.
	///
	/// @return whether this outcome is successful
	default boolean successful() {
		// The interface is sealed to Success and Failure, so anything not a Success is a Failure.
		return this instanceof Success;
	}
}
