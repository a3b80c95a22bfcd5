// Stand-in for the host mod (com.hbm): com.hbm.handler.ImpactWorldHandler, written from the addon's callers.
package com.hbm.handler;

import com.hbm.saveddata.TomSaveData;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The aftermath of an impact: once a second, in every level with impact data, the sky's dust settles a little
 * and the fires spread around the players; the client draws the dust and fire it was last sent.
 */
public final class ImpactWorldHandler {
    /** The dust and fire the client was last sent. */
    public static float clientDust;
    public static float clientFire;

    private ImpactWorldHandler() {
    }

    /** Whether the impact simulation runs this tick (once a second). */
    public static boolean simulationTick(MinecraftServer server) {
        return server.getTickCount() % 20 == 0;
    }

    public static void onServerTick(MinecraftServer server) {
        if (!simulationTick(server)) return;
        for (ServerLevel level : server.getAllLevels()) {
            TomSaveData data = TomSaveData.getExisting(level);
            if (data == null) continue;
            impactEffects(level, data);
        }
    }

    /** Settles the dust and fire a little and lights a fire at a random spot of each player's chunk. */
    private static void impactEffects(ServerLevel world, TomSaveData data) {
        RandomSource random = world.getRandom();
        for (ServerPlayer player : world.players()) {
            LevelChunk chunk = world.getChunkAt(player.blockPosition());
            ChunkPos pos = chunk.getPos();
            if (random.nextFloat() >= data.fire) continue;
            int x = pos.getMinBlockX() + random.nextInt(16);
            int z = pos.getMinBlockZ() + random.nextInt(16);
            BlockPos top = new BlockPos(x, world.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
            if (world.getBlockState(top).isAir()) world.setBlock(top, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
        }
        data.dust = Math.max(0, data.dust - 0.0001F);
        data.fire = Math.max(0, data.fire - 0.0001F);
        data.setDirty();
    }

    public static float getDustForClient(ClientLevel level) {
        return clientDust;
    }

    public static float getFireForClient(ClientLevel level) {
        return clientFire;
    }
}
