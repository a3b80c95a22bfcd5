// Stand-in for Minecraft: net.minecraft.world.entity.InsideBlockEffectApplier, written from the addon's callers.
package net.minecraft.world.entity;

import java.util.function.Consumer;

public interface InsideBlockEffectApplier {
    void apply(InsideBlockEffectType type);

    void runAfter(InsideBlockEffectType type, Consumer<Entity> effect);
}
