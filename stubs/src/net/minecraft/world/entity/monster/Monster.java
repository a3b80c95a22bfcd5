// Stand-in for Minecraft: net.minecraft.world.entity.monster.Monster, written from the addon's callers.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Monster extends Mob {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /** A monster may spawn in an empty block above a block that is not empty. */
    public static boolean checkMonsterSpawnRules(EntityType<? extends Monster> type, ServerLevelAccessor level, EntitySpawnReason reason,
            BlockPos pos, RandomSource random) {
        // Checks blocks only; Minecraft's rule also needs a non-peaceful difficulty and enough
        // darkness.
        return level.getBlockState(pos).isAir() && !level.getBlockState(pos.below()).isAir();
    }
}
