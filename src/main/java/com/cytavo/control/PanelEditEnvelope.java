/*
 * Wraps a panel definition tag together with encoded variable edits; requireMinimum checks an
 * envelope with no edits against the network tag budget.
 */
package com.cytavo.control;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

public final class PanelEditEnvelope {
	private PanelEditEnvelope() {}

	public static CompoundTag create(CompoundTag definition,List<VariableEdit> operations) {
		var envelope = new CompoundTag();
		envelope.put("definition",definition);
		envelope.put("variables",VariableEditsCodec.encode(operations));
		return envelope;
	}
	public static CompoundTag minimum(CompoundTag definition) { return create(definition,List.of()); }
	public static ValueWireCost requireMinimum(CompoundTag definition,long prefixBytes) {
		return PanelWireBudget.requireNetworkTag(minimum(definition),EditPath.of(EditPath.Field.DOCUMENT),prefixBytes);
	}
}
