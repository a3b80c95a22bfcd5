// Stand-in for Minecraft: net.minecraft.world.level.gamerules.GameRules, written from the addon's callers.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

/** The game rule values of a server; a rule not set has its default. */
public class GameRules {
    public static final GameRule<Boolean> ENTITY_DROPS = new GameRule<>("entity_drops", true);
    public static final GameRule<Integer> FIRE_SPREAD_RADIUS_AROUND_PLAYER = new GameRule<>("fire_spread_radius_around_player", 128);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }
}
