/*
 * Exposes a lens's wear limit, three modifiers and two colors to callers.
 */
package com.cytavo.items.machine;

public interface DfcLens {
    long dfc$maximumWear();
    float dfc$fieldModifier();
    float dfc$drainModifier();
    float dfc$energyModifier();
    int dfc$outerColor();
    int dfc$innerColor();
}
