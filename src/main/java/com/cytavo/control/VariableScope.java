/*
 * Where a variable lives: one shared global scope, or a UUID-keyed control scope.
 */
package com.cytavo.control;

import java.util.UUID;

public sealed interface VariableScope permits VariableScope.Global, VariableScope.ControlScope {
	enum Global implements VariableScope {
		INSTANCE
	}

	record ControlScope(UUID id) implements VariableScope {}
}
