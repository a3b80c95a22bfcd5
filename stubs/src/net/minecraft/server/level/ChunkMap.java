// Stand-in for Minecraft: net.minecraft.server.level.ChunkMap, written from the addon's callers.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Entity tracking for a server level: an entity is tracked by the players within its tracking
 * range (its type's range in chunks × 16), capped by a view distance of 10 chunks as Minecraft
 * does ((10 - 1) × 16 blocks, measured horizontally).
 */
public class ChunkMap {
    private static final int VIEW_DISTANCE = 10;

    private final ServerLevel level;
    private final Int2IntOpenHashMap trackingRanges = new Int2IntOpenHashMap();

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** Starts tracking the entity; a type with range 0 is never tracked. */
    protected void addEntity(Entity entity) {
        int range = entity.getType().clientTrackingRange() * 16;
        if (range != 0) {
            trackingRanges.put(entity.getId(), range);
        }
    }

    protected void removeEntity(Entity entity) {
        trackingRanges.remove(entity.getId());
    }

    /** Runs the action on every entity that the player tracks (not the player itself). */
    public void forEachEntityTrackedBy(ServerPlayer player, Consumer<Entity> action) {
        for (Entity entity : level.getAllEntities()) {
            if (entity != player && tracks(player, entity)) action.accept(entity);
        }
    }

    /** Sends the packet to every player tracking the entity. */
    public void sendToTrackingPlayers(Entity entity, Packet<?> packet) {
        for (ServerPlayer player : level.players()) {
            if (player != entity && tracks(player, entity)) player.connection.send(packet);
        }
    }

    /** Tells the clients about new biomes in the chunks; there are no clients here. */
    public void resendBiomesForChunks(List<ChunkAccess> chunks) {
    }

    private boolean tracks(ServerPlayer player, Entity entity) {
        if (!trackingRanges.containsKey(entity.getId())) return false;
        // Only the entity's own range counts here, whereas Minecraft also takes the largest range
        // among its passengers and checks that the player can see the entity.
        int range = Math.min(trackingRanges.get(entity.getId()), (VIEW_DISTANCE - 1) * 16);
        double dx = player.getX() - entity.getX();
        double dz = player.getZ() - entity.getZ();
        return dx * dx + dz * dz <= (double) range * range;
    }
}
