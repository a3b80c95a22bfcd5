// Stand-in for the host mod (com.hbm): com.hbm.client.render.RBMKControlRodRenderer, written from the addon's callers.
package com.hbm.client.render;

import com.cytavo.client.RBMKJumpState;

/** The RBMK control rod column renderer. */
public final class RBMKControlRodRenderer {
    private RBMKControlRodRenderer() {
    }

    /** The column's render state; the addon's mixin adds the jump state (plain bodies here). */
    public static class State extends HybridBlockEntityRenderState implements RBMKJumpState {
        @Override
        public void cursed$jumpHeight(double height) {
        }

        @Override
        public boolean cursed$skipJumpDraw() {
            return false;
        }

        @Override
        public void cursed$jumpReplay(boolean replay) {
        }
    }
}
