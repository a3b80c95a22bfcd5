// Stand-in for Minecraft: net.minecraft.client.resources.model.ModelBaker, written from the addon's callers.
package net.minecraft.client.resources.model;

public class ModelBaker {
    public interface SharedOperationKey {
    }
}
