// Stand-in for Minecraft: net.minecraft.client.renderer.extract.LevelExtractor, written from the addon's callers.
package net.minecraft.client.renderer.extract;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.state.level.LevelRenderState;

/** Declares what MixinLevelExtractor shadows and hooks (extract, allChanged). */
public class LevelExtractor {
    private final LevelRenderState levelRenderState = new LevelRenderState();

    public void extract(DeltaTracker deltaTracker, Camera camera, float cloudPhase) {
    }

    public void allChanged() {
    }
}
