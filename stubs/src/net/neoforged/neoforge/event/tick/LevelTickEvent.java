// Stand-in for NeoForge: net.neoforged.neoforge.event.tick.LevelTickEvent, written from the addon's callers.
package net.neoforged.neoforge.event.tick;

public class LevelTickEvent {
    public static class Post {
    }
}
