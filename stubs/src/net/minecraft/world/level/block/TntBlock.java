// Stand-in for Minecraft: net.minecraft.world.level.block.TntBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class TntBlock extends Block {
    public TntBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Sets off TNT at the position. Without a primed-TNT entity here it explodes at once with
     * TNT's power 4; the caller removes the block as with vanilla.
     */
    public static boolean prime(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server))
            return false;
        // BLOCK interaction with no source entity, where vanilla's primed TNT explodes with TNT
        // interaction from itself.
        server.explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4.0F, Level.ExplosionInteraction.BLOCK);
        return true;
    }
}
