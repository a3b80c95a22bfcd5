package com.cytavo.extprop;

/**
 * Per-player digamma state stored on the player (duck interface).
 */
public interface DigammaPlayerState {
    /// Panel grants still owed to this player (duck interface)
    int cytavo$panelGrant();
    boolean cytavo$consumePanelGrant(int level);

    /// Whether a backstab is allowed at the given game time
    boolean cytavo$allowBackstab(long gameTime);
}
