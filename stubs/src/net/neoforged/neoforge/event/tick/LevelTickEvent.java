// Stand-in for NeoForge: net.neoforged.neoforge.event.tick.LevelTickEvent, written from the addon's callers.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/** Posted on the game bus around each level's tick. */
public abstract class LevelTickEvent extends Event {
    private final Level level;

    protected LevelTickEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Posted after the level has ticked. */
    public static final class Post extends LevelTickEvent {
        public Post(Level level) {
            super(level);
        }
    }
}
