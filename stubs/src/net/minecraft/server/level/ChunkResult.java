// Stand-in for Minecraft: net.minecraft.server.level.ChunkResult, written from the addon's callers.
package net.minecraft.server.level;

/** The outcome of a chunk load: the chunk, or an error message (chunk loads here never fail). */
public final class ChunkResult<T> {
    private final T value;
    private final String error;

    private ChunkResult(T value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <T> ChunkResult<T> of(T value) {
        return new ChunkResult<>(value, null);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public String getError() {
        return error;
    }
}
