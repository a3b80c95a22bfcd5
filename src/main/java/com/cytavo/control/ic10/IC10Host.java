package com.cytavo.control.ic10;

import com.cytavo.control.PanelStateLedger;
import com.cytavo.control.types.DataValue;

import java.util.Map;

import org.jspecify.annotations.Nullable;

/** Infrastructure supplied to one running IC10 program. */
public interface IC10Host {
	/**
	 * The default of null means no ledger, and bindOwner passes that value straight into the
	 * state.
	 */
	@Nullable
	default PanelStateLedger stateLedger() { return null; }

	double random();

	/** Return a received signal, or null when there is none on the channel. */
	@Nullable
	ScriptValue radioListen(String channel);
	void radioBroadcast(String channel, ScriptValue value);
	DataValue local(String key);
	DataValue global(String key);
	void local(String key, DataValue value);
	void global(String key, DataValue value);
	@Nullable
	DataValue query(String query, String channel);
	Iterable<Map<String, DataValue>> linkedQueryData();
	void print(String text, ScriptValue details);
}
