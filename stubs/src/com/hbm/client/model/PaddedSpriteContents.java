// Stand-in for the host mod (com.hbm): com.hbm.client.model.PaddedSpriteContents, written from the addon's callers.
package com.hbm.client.model;

/** Sprite contents padded to a larger size; the UV scales map the used part. */
public final class PaddedSpriteContents {
    public float uScale() {
        // Fixed at 1 for both axes in this stub, where the host's scales shrink with the padding.
        return 1F;
    }

    public float vScale() {
        return 1F;
    }
}
