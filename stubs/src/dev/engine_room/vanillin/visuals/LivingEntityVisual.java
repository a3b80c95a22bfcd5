// Stand-in for Flywheel: dev.engine_room.vanillin.visuals.LivingEntityVisual, written from the addon's callers.
package dev.engine_room.vanillin.visuals;

public class LivingEntityVisual {
    public static class Config {
    }
}
