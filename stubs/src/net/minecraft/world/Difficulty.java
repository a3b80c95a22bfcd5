// Stand-in for Minecraft: net.minecraft.world.Difficulty, written from the addon's callers.
package net.minecraft.world;

/** The game's difficulty, with its numeric id (0 peaceful .. 3 hard). */
public enum Difficulty {
    PEACEFUL(0),
    EASY(1),
    NORMAL(2),
    HARD(3);

    private final int id;

    Difficulty(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
