/*
 * Nudges a control that the panel layout rejects onto a panel or neighbour edge lying within a few
 * ulps. align snaps x and then y, each through alignAxis, which offers every relevant edge to
 * consider and keeps the smallest move. consider briefly moves the control to measure its
 * footprint and restores it before returning. The x snap is applied before y is computed, so y
 * candidates and neighbour filtering see the new x.
 */
package com.cytavo.control.editor;

import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.PanelLayout;

/**
 * Immediate root placement helper.
 *
 * <p>When an instrument cannot be placed, its x and then its y coordinate are snapped onto a panel or
 * neighbour edge lying within a few float ulps. The snap is kept only if the result can be placed.</p>
 */
public final class PanelPlacementSnap {
    private PanelPlacementSnap() {}

    public static void align(ControlPanel panel, Control moving) {
        // A position the layout already accepts is left untouched.
        if (PanelLayout.canPlace(panel, moving)) return;
        float originalX = moving.posX();
        float originalY = moving.posY();
        PanelLayout.Rectangle footprint = PanelLayout.footprint(moving);
        // A footprint that fails finitePositive is left unsnapped.
        if (!footprint.finitePositive()) return;
        moving.setPosition(alignAxis(panel, moving, Axis.X), moving.posY());
        moving.setPosition(moving.posX(), alignAxis(panel, moving, Axis.Y));
        // Revert when the snapped position still cannot be placed.
        if (!PanelLayout.canPlace(panel, moving)) moving.setPosition(originalX, originalY);
    }

    private enum Axis { X, Y }
    private record Choice(float position, double distance) {}

    private static float alignAxis(ControlPanel panel, Control moving, Axis axis) {
        PanelLayout.Rectangle rectangle = PanelLayout.footprint(moving);
        float original = position(moving, axis);
        // The search starts from the unmoved position at infinite distance, so any valid candidate
        // wins and the original is returned when none qualifies.
        Choice best = new Choice(original, Double.POSITIVE_INFINITY);
        PanelLayout.Rectangle bounds = PanelLayout.bounds(panel);
        // For the panel bounds, the leading edge may meet the minimum and the trailing edge may
        // meet the maximum.
        best = consider(moving, axis, rectangle, true, minimum(bounds, axis), best);
        best = consider(moving, axis, rectangle, false, maximum(bounds, axis), best);
        for (Control other : panel.controls) {
            if (other == moving) continue;
            PanelLayout.Rectangle candidate = PanelLayout.footprint(other);
            // Only neighbours overlapping or touching on the other axis count. The leading edge
            // snaps to a neighbour's far edge and the trailing edge to its near edge, which places
            // the control flush beside it.
            if (!orthogonalSpanMeets(rectangle, candidate, axis)) continue;
            best = consider(moving, axis, rectangle, true, maximum(candidate, axis), best);
            best = consider(moving, axis, rectangle, false, minimum(candidate, axis), best);
        }
        return best.position;
    }

    private static Choice consider(Control moving, Axis axis, PanelLayout.Rectangle rectangle, boolean leadingEdge, float target, Choice best) {
        float original = position(moving, axis);
        float edge = leadingEdge ? minimum(rectangle, axis) : maximum(rectangle, axis);
        // An edge already exactly on the target yields no candidate.
        if (edge == target) return best;
        // The window is four ulps of the largest of position, extent, edge and target, so it grows
        // with coordinate magnitude; near 100f, where one ulp is about 7.6e-6, the window is
        // roughly 3e-5.
        float proximity = 4.0F * Math.max(Math.ulp(original), Math.max(Math.ulp(maximum(rectangle, axis) - minimum(rectangle, axis)),
                Math.max(Math.ulp(edge), Math.ulp(target))));
        if (Math.abs((double) edge - target) > proximity) return best;

        // The shift by the edge-to-target gap is computed in double and only then rounded to
        // float.
        float candidate = (float) ((double) original + target - edge);
        try {
            assign(moving, axis, candidate);
            PanelLayout.Rectangle adjusted = PanelLayout.footprint(moving);
            float adjustedEdge = leadingEdge ? minimum(adjusted, axis) : maximum(adjusted, axis);
            // Float rounding may leave the edge short of the target; nudge once by the proximity margin and re-check.
            if (leadingEdge ? adjustedEdge < target : adjustedEdge > target) {
                candidate += leadingEdge ? proximity : -proximity;
                assign(moving, axis, candidate);
                adjusted = PanelLayout.footprint(moving);
                adjustedEdge = leadingEdge ? minimum(adjusted, axis) : maximum(adjusted, axis);
            }
            // Rejects a candidate whose footprint fails finitePositive or whose edge still lies on
            // the wrong side of the target after the nudge.
            if (!adjusted.finitePositive() || (leadingEdge ? adjustedEdge < target : adjustedEdge > target)) return best;
            double distance = Math.abs((double) candidate - original);
            // Strict improvement keeps the earliest of equally close candidates.
            return distance < best.distance ? new Choice(candidate, distance) : best;
        } finally {
            // The finally block restores the coordinate on every path, including early returns and
            // exceptions, so consider never leaves the control moved.
            assign(moving, axis, original);
        }
    }

    private static boolean orthogonalSpanMeets(PanelLayout.Rectangle rectangle, PanelLayout.Rectangle candidate, Axis axis) {
        // The intervals are closed, so spans that only touch still count as meeting.
        return axis == Axis.X ? rectangle.top() <= candidate.bottom() && rectangle.bottom() >= candidate.top()
                : rectangle.left() <= candidate.right() && rectangle.right() >= candidate.left();
    }

    private static float minimum(PanelLayout.Rectangle rectangle, Axis axis) { return axis == Axis.X ? rectangle.left() : rectangle.top(); }
    private static float maximum(PanelLayout.Rectangle rectangle, Axis axis) { return axis == Axis.X ? rectangle.right() : rectangle.bottom(); }
    private static float position(Control control, Axis axis) { return axis == Axis.X ? control.posX() : control.posY(); }

    private static void assign(Control control, Axis axis, float position) {
        if (axis == Axis.X) control.setPosition(position, control.posY());
        else control.setPosition(control.posX(), position);
    }
}
