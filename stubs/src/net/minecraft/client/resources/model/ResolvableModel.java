// Stand-in for Minecraft: net.minecraft.client.resources.model.ResolvableModel, written from the addon's callers.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

public interface ResolvableModel {
    void resolveDependencies(Resolver resolver);

    interface Resolver {
        void markDependency(Identifier id);
    }
}
