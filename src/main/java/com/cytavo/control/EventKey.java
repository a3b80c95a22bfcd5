/*
 * A ValueKey for event values, adding nothing to its constructor.
 */
package com.cytavo.control;

import com.cytavo.control.types.DataValue;

public final class EventKey<T extends DataValue> extends ValueKey<T> {
	public EventKey(String id,ValueType<T> type,T defaultValue) {
		super(id,type,defaultValue);
	}
}
