// Stand-in for Minecraft: net.minecraft.advancements.triggers.SimpleCriterionTrigger, written from the addon's callers.
package net.minecraft.advancements.triggers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;

import net.minecraft.advancements.critereon.ContextAwarePredicate;

import net.minecraft.server.level.ServerPlayer;

/**
 * An advancement trigger. Each player's criteria listen with {@link #addPlayerListener}; a
 * trigger runs the award of every listening criterion whose instance passes the test.
 */
public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> {
    private final Map<UUID, List<Listener<T>>> listeners = new HashMap<>();

    public abstract Codec<T> codec();

    public void addPlayerListener(ServerPlayer player, T instance, Runnable award) {
        listeners.computeIfAbsent(player.getUUID(), _ -> new ArrayList<>()).add(new Listener<>(instance, award));
    }

    public void removePlayerListeners(ServerPlayer player) {
        listeners.remove(player.getUUID());
    }

    /**
     * The instance's player() conditions are never checked here; Minecraft's trigger also requires
     * them to match the player before it awards.
     */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        for (Listener<T> listener : List.copyOf(listeners.getOrDefault(player.getUUID(), List.of())))
            if (test.test(listener.instance()))
                listener.award().run();
    }

    private record Listener<T>(T instance, Runnable award) {
    }

    public interface SimpleInstance {
        Optional<ContextAwarePredicate> player();
    }
}
