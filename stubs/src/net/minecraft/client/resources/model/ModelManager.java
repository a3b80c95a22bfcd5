// Stand-in for Minecraft: net.minecraft.client.resources.model.ModelManager, written from the addon's callers.
package net.minecraft.client.resources.model;

public class ModelManager {
    public BlockStateModelSet getBlockStateModelSet() {
        // Always null in this stub; Minecraft returns its loaded set.
        return null;
    }
}
