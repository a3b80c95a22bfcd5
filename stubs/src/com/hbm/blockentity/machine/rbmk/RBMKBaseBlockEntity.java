// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKBaseBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

import com.cytavo.blockentity.machine.rbmk.CursedRBMKDamage;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKMotion;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.machine.rbmk.RBMKBlock;
import com.hbm.entity.projectile.RBMKDebrisEntity;
import com.hbm.sound.ModSounds;
import com.hbm.sound.WorldSounds;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * One RBMK column. Heat (°C) spreads to the four neighbouring columns and bleeds off to 20; a
 * fuel column hotter than {@link #maxHeat()} melts down (its own tick checks), and the meltdown
 * takes the whole connected reactor layer with it. Sync unit 0 is the heat.
 */
public class RBMKBaseBlockEntity extends MachineBlockEntity implements BlockEntityControllable, CursedRBMKDamage, CursedRBMKMotion {
    public static final double PASSIVE_COOLING = 0.005D;
    public static final double DIFFUSION = 0.2D;

    public double heat = 20D;
    public int reasimWater;
    public int reasimSteam;

    protected RBMKBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int inventorySize) {
        super(type, pos, state, inventorySize);
    }

    /** The heat above which the column melts down. */
    public double maxHeat() {
        return 1500D;
    }

    /** The column kind the console shows. */
    public RBMKColumnType columnType() {
        return RBMKColumnType.BLANK;
    }

    public boolean isModerated() {
        return getBlockState().getBlock() instanceof RBMKBlock block && block.moderated;
    }

    public void tickServer() {
        double old = heat;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            if (level.getBlockEntity(worldPosition.relative(side)) instanceof RBMKBaseBlockEntity other && other.heat < heat) {
                double moved = (heat - other.heat) * DIFFUSION / 4D;
                heat -= moved;
                other.heat += moved;
            }
        }
        heat -= (heat - 20D) * PASSIVE_COOLING;
        if (Math.abs(old - heat) > 0.01D) {
            markChanged();
            syncUnitsChanged(1, 1L);
        }
        networkPackNT(50);
    }

    /** The reactor layer this column is part of melts: every connected column becomes debris. */
    public void meltdown() {
        if (!(level instanceof ServerLevel server)) return;
        int minX = worldPosition.getX();
        int maxX = minX;
        int minZ = worldPosition.getZ();
        int maxZ = minZ;
        java.util.ArrayDeque<BlockPos> open = new java.util.ArrayDeque<>();
        java.util.Set<BlockPos> columns = new java.util.HashSet<>();
        open.add(worldPosition);
        columns.add(worldPosition);
        while (!open.isEmpty() && columns.size() < 1024) {
            BlockPos at = open.poll();
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos next = at.relative(side);
                if (!columns.contains(next) && server.getBlockEntity(next) instanceof RBMKBaseBlockEntity) {
                    columns.add(next);
                    open.add(next);
                }
            }
        }
        for (BlockPos column : columns) {
            minX = Math.min(minX, column.getX());
            maxX = Math.max(maxX, column.getX());
            minZ = Math.min(minZ, column.getZ());
            maxZ = Math.max(maxZ, column.getZ());
        }
        double avgX = (minX + maxX) / 2D + 0.5D;
        double avgZ = (minZ + maxZ) / 2D + 0.5D;
        WorldSounds.machine(server, null, avgX, worldPosition.getY() + RbmkParams.heightAboveCore(), avgZ, ModSounds.RBMK_EXPLOSION.get(), SoundSource.BLOCKS, 50F, 1F);
        for (BlockPos column : columns) {
            if (server.getBlockEntity(column) instanceof RBMKBaseBlockEntity rbmk) rbmk.onMelt(columns.size());
            server.setBlock(column, ModBlocks.RBMK_DEBRIS.get().defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /** This column melts as part of a meltdown of {@code meltSize} columns. */
    protected void onMelt(int meltSize) {
        if (isModerated()) spawnDebris(RBMKDebrisEntity.DebrisType.GRAPHITE);
    }

    /** Throws a piece of debris of the kind up out of the column. */
    protected void spawnDebris(RBMKDebrisEntity.DebrisType type) {
        RBMKDebrisEntity debris = new RBMKDebrisEntity(level, worldPosition.getX() + 0.5D, worldPosition.getY() + RbmkParams.heightAboveCore() + 1D, worldPosition.getZ() + 0.5D, type);
        debris.setDeltaMovement(level.getRandom().nextGaussian() * 0.25D, 0.5D + level.getRandom().nextDouble(), level.getRandom().nextGaussian() * 0.25D);
        level.addFreshEntity(debris);
    }

    /** The console's view of this column, filled into the given snapshot when it fits. */
    public ColumnSnapshot getConsoleData(ColumnSnapshot recyclable) {
        ColumnSnapshot snapshot = recyclable != null && recyclable.type() == columnType() ? recyclable : new ColumnSnapshot(columnType());
        snapshot.heat = heat;
        snapshot.heatCeiling = maxHeat();
        return snapshot;
    }

    public ColumnSnapshot getConsoleData() {
        return getConsoleData(null);
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putDouble("heat", heat);
        output.putInt("reasimWater", reasimWater);
        output.putInt("reasimSteam", reasimSteam);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        heat = input.getDoubleOr("heat", 20D);
        reasimWater = input.getIntOr("reasimWater", 0);
        reasimSteam = input.getIntOr("reasimSteam", 0);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            buf.writeDouble(heat);
            buf.writeInt(reasimWater);
            buf.writeInt(reasimSteam);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            heat = buf.readDouble();
            reasimWater = buf.readInt();
            reasimSteam = buf.readInt();
        } else super.readSyncUnit(unit, buf);
    }

    // ----- injected by the addon (plain bodies) -----

    public BlockPos getControlPos() {
        return worldPosition;
    }

    public Level getControlWorld() {
        return level;
    }

    public int cursed$damage() {
        return 0;
    }

    public double cursed$jumpHeight() {
        return 0D;
    }
}
