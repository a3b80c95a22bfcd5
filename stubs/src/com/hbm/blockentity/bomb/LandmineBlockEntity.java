// Stand-in for the host mod (com.hbm): com.hbm.blockentity.bomb.LandmineBlockEntity, written from the addon's callers.
package com.hbm.blockentity.bomb;

import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.blocks.bomb.LandmineBlock;
import com.hbm.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * A landmine's state: it arms 60 ticks after being placed (with a cue), then sets its mine off when
 * a living entity comes within the mine's range.
 */
public class LandmineBlockEntity extends BlockEntity implements BlockEntityTicks {
    private static final int ARMING_TICKS = 60;
    private int armTimer;

    public LandmineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LANDMINE.get(), pos, state);
    }

    public boolean isArmed() {
        return armTimer >= ARMING_TICKS;
    }

    public void tickServer() {
        if (!(level instanceof ServerLevel server) || !(getBlockState().getBlock() instanceof LandmineBlock mine)) return;
        if (!isArmed()) {
            if (++armTimer == ARMING_TICKS) {
                playArmingCue(server, worldPosition);
                setChanged();
            }
            return;
        }
        AABB area = new AABB(worldPosition).inflate(mine.range, mine.height, mine.range);
        for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
            mine.trigger(server, worldPosition, entity);
            return;
        }
    }

    public static void playArmingCue(ServerLevel level, BlockPos pos) {
        level.playSound(null, pos, ModSounds.TECH_BLEEP.get(), SoundSource.BLOCKS, 3F, 1F);
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("armTimer", armTimer);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        armTimer = input.getIntOr("armTimer", 0);
    }
}
