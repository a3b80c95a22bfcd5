// Stand-in for the host mod (com.hbm): com.hbm.explosion.BlastDebris, written from the addon's callers.
package com.hbm.explosion;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

/** Debris of a blast: rubble left on the ground, and debris showers sent to the players around. */
public final class BlastDebris {
    private BlastDebris() {
    }

    /** Clientbound: a debris shower or shrapnel burst. */
    public record Effect(String kind, double x, double y, double z, double motionX, double motionY, double motionZ,
                         int count, double spread) implements CustomPacketPayload {
        public static final Type<Effect> TYPE = new Type<>(Identifier.parse("hbm:blast_debris"));

        @Override
        public Type<Effect> type() {
            return TYPE;
        }
    }

    /** Scatters cobblestone on the surface within range: one piece per block of range. */
    public static void rubble(Level level, double x, double y, double z, int range) {
        if (level.isClientSide() || range <= 0) return;
        RandomSource random = level.getRandom();
        for (int i = 0; i < range; i++) {
            int px = (int) Math.floor(x) + random.nextInt(range * 2 + 1) - range;
            int pz = (int) Math.floor(z) + random.nextInt(range * 2 + 1) - range;
            BlockPos top = new BlockPos(px, level.getHeight(Heightmap.Types.MOTION_BLOCKING, px, pz), pz);
            if (level.getBlockState(top).canBeReplaced())
                level.setBlock(top, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    public static void shower(Level level, double x, double y, double z, double motionX, double motionY, double motionZ,
                              int count, double spread) {
        send(level, new Effect("shower", x, y, z, motionX, motionY, motionZ, count, spread));
    }

    public static void shrapnel(Level level, double x, double y, double z, int count) {
        send(level, new Effect("shrapnel", x, y, z, 0, 0, 0, count, 1));
    }

    private static void send(Level level, Effect effect) {
        if (!level.isClientSide())
            PacketWire.sendToAllAround(effect, new TargetPoint(level, effect.x(), effect.y(), effect.z(), 250));
    }
}
