/*
 * Captures an instrument's definition along with the editing session and the id order of every
 * control on its panel, then resolves a later paste into either a move of the pending cut control
 * or a fresh copy. capture records the snapshot and paste picks the kind. For a move,
 * insertionIndex uses the recorded order to put the control back beside its former neighbours.
 */
package com.cytavo.control.editor;

import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.EditError;
import com.cytavo.control.EditPath;
import com.cytavo.control.EditorSession;
import com.cytavo.control.PanelEditTransaction;
import com.cytavo.control.PanelFormatException;

import java.util.List;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * Clipboard for panel instruments. A cut pastes as a move only while the same session and transaction
 * remain active; otherwise the captured definition is pasted as a copy.
 */
public record InstrumentClipboard(
        PanelEditTransaction.Instrument definition,
        EditorSession origin,
        List<UUID> originalOrder,
        Operation operation
) {
    public InstrumentClipboard {
        // List.copyOf takes an unmodifiable copy, so later changes to the caller's list cannot
        // shift the recorded neighbours.
        originalOrder = List.copyOf(originalOrder);
    }

    public static InstrumentClipboard capture(ControlPanel panel, Control source, EditorSession session, Operation operation) {
        // Rejects a source that is not among the panel's controls before snapshotting its
        // definition and the id order of all controls.
        if (!panel.controls.contains(source))
            throw new PanelFormatException(EditError.INVALID_IDENTITY, EditPath.of(EditPath.Field.CONTROLS).entry(source.id().toString()),
                    "Clipboard source is absent from its editor owner");
        return new InstrumentClipboard(PanelEditTransaction.captureInstrumentDefinition(source), session,
                panel.controls.stream().map(Control::id).toList(), operation);
    }

    /** A cut is a move only when its owner session and transaction survived; all other cases copy. */
    public Paste paste(ControlPanel target, EditorSession current, boolean activeTransaction, @Nullable Control pendingCut) {
        // Every condition must hold for a move: the pending control must sit on the target and
        // carry the captured id, and no control with that id may already be on the target, so a
        // duplicate id falls back to a copy.
        if (operation == Operation.CUT && activeTransaction && origin.equals(current)
                && pendingCut != null && pendingCut.panel == target && pendingCut.id().equals(definition.id())
                && target.controls.stream().noneMatch(control -> control.id().equals(definition.id())))
            return new Paste(pendingCut, PasteKind.MOVE, insertionIndex(target));
        // A copy is appended, so its index is the current control count.
        return new Paste(PanelEditTransaction.copyInstrument(target, definition), PasteKind.COPY, target.controls.size());
    }

    public int insertionIndex(ControlPanel target) {
        int missing = originalOrder.indexOf(definition.id());
        if (missing < 0) throw new IllegalStateException("Cut source has no original order entry");
        // Later neighbours are searched first, and the control goes before the first one still
        // present; for example, order [A,B,C] with B cut and target [A,C] finds C at index 1, so B
        // returns to index 1.
        for (int i = missing + 1; i < originalOrder.size(); i++) {
            int index = currentIndex(target, originalOrder.get(i));
            if (index >= 0) return index;
        }
        // With no later survivor, the control goes just after the nearest earlier one; with no
        // survivors at all it goes to index 0.
        for (int i = missing - 1; i >= 0; i--) {
            int index = currentIndex(target, originalOrder.get(i));
            if (index >= 0) return index + 1;
        }
        return 0;
    }

    private static int currentIndex(ControlPanel panel, UUID id) {
        for (int i = 0; i < panel.controls.size(); i++) if (panel.controls.get(i).id().equals(id)) return i;
        return -1;
    }

    public enum Operation { COPY, CUT }
    public enum PasteKind { COPY, MOVE }
    public record Paste(Control control, PasteKind kind, int insertionIndex) {}
}
