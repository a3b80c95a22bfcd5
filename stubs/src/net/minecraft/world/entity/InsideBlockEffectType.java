// Stand-in for Minecraft: net.minecraft.world.entity.InsideBlockEffectType, written from the addon's callers.
package net.minecraft.world.entity;

import java.util.function.Consumer;

/** The effects blocks may apply to an entity inside them, in the order they run. */
public enum InsideBlockEffectType {
    CLEAR_FREEZE(Entity::clearFreeze),
    FIRE_IGNITE(entity -> entity.igniteForSeconds(8.0F)),
    LAVA_IGNITE(Entity::lavaIgnite),
    EXTINGUISH(Entity::clearFire);

    private final Consumer<Entity> effect;

    InsideBlockEffectType(Consumer<Entity> effect) {
        this.effect = effect;
    }

    public Consumer<Entity> effect() {
        return effect;
    }
}
