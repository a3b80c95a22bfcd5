/*
 * Builds a replacement control panel from an edit. The stored tag is decoded as the base document,
 * both base and edited documents must pass the canonical-prototype check, and the merged tag has
 * the variable edits applied before it is read into a fresh panel under the host's parent. That
 * panel is validated, budget-checked and prepared for persistence and configuration, and it is
 * returned only if every step succeeds.
 */
package com.cytavo.control;

import com.cytavo.blockentity.machine.ControlPanelBlockEntity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

/** Merges an edited document into a live panel and returns a validated replacement panel. */
public final class PanelEditMerge {
	private PanelEditMerge() {}

	/**
	 * Same as the full overload, with an empty list of variable edits.
	 */
	public static ControlPanel prepare(CompoundTag stored, PanelEditTransaction.Document edited, ControlPanel host) {
		return prepare(stored, edited, List.of(), host);
	}

	public static ControlPanel prepare(
		CompoundTag stored,
		PanelEditTransaction.Document edited,
		List<VariableEdit> variables,
		ControlPanel host
	) {
		PanelEditTransaction.Document base = PanelEditTransaction.decode(stored);
		PanelEditTransaction.requireCanonicalPrototypes(base);
		PanelEditTransaction.requireCanonicalPrototypes(edited);
		CompoundTag tag = PanelEditTransaction.merge(base, edited, host);
		PanelEditTransaction.applyVariableEdits(base, edited, variables, tag, host.parent);
		ControlPanel next = new ControlPanel(host.parent, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
		try {
			// Validation runs only after reading, so it checks the merged content rather than the
			// constructor's zero arguments.
			next.readFromNBT(tag);
			PanelEditValidation.validate(next);
			next.validateStateBudget();
			// A skin is passed only when the parent is a ControlPanelBlockEntity; any other parent
			// gets null.
			ControlPanelBlockEntity.preparePersistenceEnvelope(next, host.parent instanceof ControlPanelBlockEntity panel ? panel.skin() : null);
			ControlPanelBlockEntity.prepareConfiguration(
				next,
				host.parent instanceof ControlPanelBlockEntity panel ? panel.skin() : null);
			return next;
		} catch (EndpointRefusalException old) {
			throw PanelEditTransaction.expectedBudgetRefusal(old);
		}
	}
}
