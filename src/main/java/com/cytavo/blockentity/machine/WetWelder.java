package com.cytavo.blockentity.machine;

/**
 * Welder state telling whether water is nearby.
 */
public interface WetWelder {
    /**
     * Whether water was found in the probed volume at the last refresh.
     */
    boolean cytavo$waterNearby();
    void cytavo$waterNearby(boolean nearby);
}
